/*
 * Displays an HTML interstitial: the first ad's markup is loaded into a BaseWebView filling a
 * white RelativeLayout, with a top-right close slot and an optional one-second countdown like the
 * native frame's. A URL click in the page posts onAdClicked, calls OnInterstitialClickListener and
 * sends the ad's click trackers, while a dismiss request from the page goes through the close
 * button's performClick. The impression is counted on the first draw, with no visibility check:
 * onInterstitialDisplayed is posted and the beacons are sent through Util.
 */
package com.selvanex.hypernetwork.ads.internal.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanex.hypernetwork.ads.InterstitialAd;
import com.selvanex.hypernetwork.ads.InterstitialAdListener;
import com.selvanex.hypernetwork.ads.internal.interstitial.html.BaseWebView;
import com.selvanex.hypernetwork.ads.internal.interstitial.html.OnUrlClickListener;
import com.selvanex.hypernetwork.ads.internal.server.HadResponse;
import com.selvanex.hypernetwork.ads.internal.util.Resources;
import com.selvanex.hypernetwork.ads.internal.util.Util;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint check is silenced because the only constructor takes ad data, so this view can only be
 * created from code.
 */
@SuppressLint("ViewConstructor")
public class InterstitialAdWebViewFrame extends FrameLayout implements Serializable {
    private View spacerView;
    private View contentView;
    private HadResponse.Ad adData;
    private HadResponse response;
    /**
     * The context this frame was created with. Impressions are sent with it.
     */
    private Context appContext;
    /**
     * Guards dispatchDraw so the impression is reported once per frame.
     */
    private boolean displayed;
    private Handler handler;
    private OnInterstitialClickListener clickListener;
    InterstitialAd ad;
    InterstitialAdListener listener;
    private OnInterstitialCloseTimer closeTimer;
    /**
     * Kept as a field so the web view's dismiss callback, created before the button exists, can
     * reach it later.
     */
    private ImageView closeButton;

    public InterstitialAdWebViewFrame(Context ctx,
                                      HadResponse response,
                                      InterstitialAd ad,
                                      InterstitialAdListener listener,
                                      OnInterstitialClickListener clickListener,
                                      OnInterstitialCloseTimer closeTimer) {
        super(ctx);
        // Nothing is built for a null response or ad; an empty ads list makes get(0) throw.
        if (response != null && ad != null) {
            this.clickListener = clickListener;
            this.closeTimer = closeTimer;
            this.ad = ad;
            this.response = response;
            this.adData = response.ads.get(0);
            appContext = ctx;
            // adData, closeTimer and clickListener must be assigned first, since createLayout
            // loads the markup from adData and may call closeTimer.onTimerCountDown immediately.
            contentView = createLayout(ctx, response);
            spacerView = new View(ctx);
            handler = new Handler();
            this.listener = listener;
            addView(contentView);
            // Sizes spacerView from contentView's current width and its height minus 100;
            // dispatchDraw resets it to the full size.
            spacerView.setLayoutParams(new FrameLayout.LayoutParams(contentView.getWidth(), contentView.getHeight() - 100));
        }
    }

    private View createLayout(final Context ctx, final HadResponse response) {
        RelativeLayout layout = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(Color.WHITE);

        BaseWebView webView = new BaseWebView(ctx);
        webView.enableJavascriptCaching();
        webView.enablePlugins(true);
        // The markup is handed over as UTF-8 HTML text with no base or history URL, not fetched
        // from a URL.
        webView.loadDataWithBaseURL(null, adData.getMarkup(), "text/html", "UTF-8", null);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setOnUrlClickListener(new OnUrlClickListener() {

            @Override
            public void onUrlClick() {
                // Only the app listener is posted; clickListener and the click trackers run
                // synchronously inside the web view callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked(ad);
                    }
                });
                clickListener.onClick();
                Util.sendClicktrackers(ctx, adData.clicktrackers);
            }

            @Override
            public void onDismissClick() {
                // performClick runs whatever click listener the close button has, so a dismiss
                // from the page follows the same path as a tap; before the button exists the
                // request is ignored.
                if (closeButton != null) {
                    closeButton.performClick();
                }
            }
        });

        closeButton = new ImageView(ctx);
        params = new RelativeLayout.LayoutParams(70, 70);
        params.setMargins(20, 20, 20, 20);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(params);
        byte[] decodedString = Base64.decode(Resources.closeTimerBgPngBase64.getBytes(), Base64.DEFAULT);
        closeButton.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
        closeButton.setId(9999);

        // Stays null when there is no positive countdown, and then only the close button is added
        // to the layout.
        TextView timerView = null;
        if (response.settings.getClose_timer() != null) {
            try {
                final int[] countdown = new int[]{response.settings.getClose_timer()};
                if (countdown[0] > 0) {
                    timerView = new TextView(ctx);
                    RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(70, 70);
                    timerParams.setMargins(20, 20, 20, 20);
                    timerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // the timer shares the close button's layout params
                    timerView.setLayoutParams(params);
                    timerView.setGravity(Gravity.CENTER);
                    timerView.setText("" + countdown[0]);
                    timerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    timerView.setTextColor(Color.BLACK);
                    timerView.setTypeface(Typeface.create("HelveticaNeue-Medium", Typeface.NORMAL));
                    final Timer timer = new Timer();
                    final Handler timerHandler = new Handler();
                    // A final copy of timerView for the inner classes, since timerView itself is
                    // reassigned and cannot be captured.
                    final TextView finaltimerView = timerView;
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            timerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A timer of 2 shows 2 at once and 1 after one second; the
                                    // tick at two seconds reveals the close image and notifies
                                    // closeTimer.
                                    if (countdown[0] <= 0) {
                                        timer.cancel();
                                        finaltimerView.setVisibility(View.INVISIBLE);
                                        closeButton.setVisibility(View.VISIBLE);
                                        byte[] decodedString = Base64.decode(Resources.closePngBase64.getBytes(), Base64.DEFAULT);
                                        closeButton.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                                        closeTimer.onTimerCountDown();
                                    } else {
                                        finaltimerView.setText("" + countdown[0]);
                                    }
                                    countdown[0]--;
                                }
                            });
                        }
                    };
                    timer.schedule(timerTask, 0L, 1000);
                } else {
                    decodedString = Base64.decode(Resources.closePngBase64.getBytes(), Base64.DEFAULT);
                    closeButton.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                    closeTimer.onTimerCountDown();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            decodedString = Base64.decode(Resources.closePngBase64.getBytes(), Base64.DEFAULT);
            closeButton.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            closeTimer.onTimerCountDown();
        }

        layout.addView(webView);
        layout.addView(closeButton);
        // Added after the close button and sharing its layout params, so the countdown text draws
        // over the background image in the same slot.
        if (null != timerView) {
            layout.addView(timerView);
        }
        return layout;
    }

    private void notifyImpression() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialDisplayed(ad);
                }
            });
        }
        // Beacons are sent right away, not after the posted callback, and whether or not a
        // listener exists.
        Util.sendImpressions(appContext, adData.beacons);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // spacerView is resized to contentView's current size on every draw, before the one-time
        // impression check.
        spacerView.setLayoutParams(new FrameLayout.LayoutParams(contentView.getWidth(), contentView.getHeight()));
        if (!displayed) {
            displayed = true;
            notifyImpression();
        }
        super.dispatchDraw(canvas);
    }

}
