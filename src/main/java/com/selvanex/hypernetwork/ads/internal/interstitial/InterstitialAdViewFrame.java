/*
 * Builds and runs a native interstitial: a white full-screen RelativeLayout shows the first ad's
 * main image, icon, title, optional star rating, description, call-to-action button and logo, with
 * a close icon in the top-right corner. When the response settings give a positive close timer, a
 * countdown text fills the close slot and a java.util.Timer ticks it down once a second on the UI
 * thread, then reveals the close image and notifies OnInterstitialCloseTimer; otherwise the close
 * image and the notification come at once, during construction. A tap on the frame or the button
 * posts onAdClicked, loads the click URL and calls OnInterstitialClickListener. On the first draw
 * an ImpressionTracker watches the content, and when it reports an impression the frame loads each
 * beacon and posts onInterstitialDisplayed.
 */
package com.selvanex.hypernetwork.ads.internal.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanex.hypernetwork.ads.InterstitialAd;
import com.selvanex.hypernetwork.ads.InterstitialAdListener;
import com.selvanex.hypernetwork.ads.internal.server.HadResponse;
import com.selvanex.hypernetwork.ads.internal.server.ImpressionUrlLoader;
import com.selvanex.hypernetwork.ads.internal.server.LoadClickUrl;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.MediaViewContentSetter;
import com.selvanex.hypernetwork.ads.internal.util.Resources;
import com.selvanex.hypernetwork.ads.internal.visibilitycheckers.ImpressionTracker;
import com.selvanex.hypernetwork.ads.internal.visibilitycheckers.ImpressionTrackerListener;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint check is silenced because the only constructor takes ad data, so this view can be
 * created from code but not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class InterstitialAdViewFrame extends FrameLayout implements Serializable {
    private boolean clicked = false;
    private View placeholderView;
    private View contentView;
    /**
     * The first entry of response.ads; the texts, creatives, rating, beacons and click URL shown
     * and used here all come from it.
     */
    private HadResponse.Ad adData;
    private HadResponse response;
    /**
     * The context this frame was created with; the click and impression loaders use it.
     */
    private Context appContext;
    /**
     * Set on the first dispatchDraw so only one ImpressionTracker is ever created for a frame.
     */
    private boolean impressionTracked;
    private List<String> beacons;
    /**
     * Created in the constructor, so listener callbacks run on a later turn of the constructing
     * thread's looper instead of inside the click or tracker call.
     */
    private Handler handler;
    private OnInterstitialClickListener clickListener;
    /**
     * Told through onTimerCountDown once the close image is shown, which can happen synchronously
     * inside createLayout when there is no positive countdown.
     */
    private OnInterstitialCloseTimer closeTimer;
    private InterstitialAd ad;
    private InterstitialAdListener listener;

    public InterstitialAdViewFrame(Context ctx,
                                   HadResponse response,
                                   InterstitialAd ad,
                                   InterstitialAdListener listener,
                                   OnInterstitialClickListener clickListener,
                                   OnInterstitialCloseTimer closeTimer) {
        super(ctx);
        // With a null response or ad nothing is built: there are no children and no click
        // handling, and adData stays null, which makes dispatchDraw skip impression tracking.
        if (response != null && ad != null) {
            this.clickListener = clickListener;
            this.closeTimer = closeTimer;
            this.ad = ad;
            this.response = response;
            // Only the first ad is displayed; an empty ads list makes get(0) throw
            // IndexOutOfBoundsException here.
            adData = response.ads.get(0);
            appContext = ctx;
            // Runs after closeTimer and adData are assigned, because createLayout reads adData
            // and, with no positive close timer, calls closeTimer.onTimerCountDown before
            // returning.
            contentView = createLayout(ctx, response);
            placeholderView = new View(ctx);
            beacons = adData.beacons;
            handler = new Handler();
            this.listener = listener;
            addView(contentView);
            contentView.bringToFront();
            // The whole frame is clickable, so a tap on any part not consumed by a clickable child
            // also counts as an ad click.
            setOnClickListener(createClickListener());
        } else {
            HADLog.e("InterstitialAdViewFrame initial errors");
        }
    }

    /**
     * Assembles the content tree and starts the close countdown; the timer text is added to the
     * RelativeLayout as soon as it is made, the other views only at the end.
     */
    private View createLayout(final Context ctx, final HadResponse response) {
        RelativeLayout layout = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(Color.WHITE);

        final ImageView closeView = new ImageView(ctx);
        params = new RelativeLayout.LayoutParams(70, 70);
        params.setMargins(20, 20, 20, 20);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeView.setLayoutParams(params);
        // The close slot first shows a background image decoded from an embedded Base64 PNG; it is
        // replaced by the close image once closing is allowed.
        byte[] decodedString = Base64.decode(Resources.closeTimerBgPngBase64.getBytes(), Base64.DEFAULT);
        closeView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
        closeView.setId(9999);

        if (response.settings.getClose_timer() != null) {
            try {
                // Held in a one-element array so the timer callbacks can decrement it, since
                // locals captured by anonymous classes must be effectively final.
                final int[] countdown = new int[]{response.settings.getClose_timer()};
                if (countdown[0] > 0) {
                    final TextView timerView = new TextView(ctx);
                    RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(70, 70);
                    timerParams.setMargins(20, 20, 20, 20);
                    timerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // the timer shares the close view's layout params
                    timerView.setLayoutParams(params);
                    timerView.setGravity(Gravity.CENTER);
                    timerView.setText("" + countdown[0]);
                    timerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    timerView.setTextColor(Color.BLACK);
                    timerView.setTypeface(Typeface.create("HelveticaNeue-Medium", Typeface.NORMAL));
                    layout.addView(timerView);
                    final Timer timer = new Timer();
                    // TimerTask runs on the Timer's own background thread, so each tick is posted
                    // to this Handler, made on the building thread, before any view is touched.
                    final Handler timerHandler = new Handler();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            timerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // With a close timer of 3, the ticks at 0, 1 and 2 seconds
                                    // show 3, 2 and 1; the tick at 3 seconds finds 0, stops the
                                    // timer, hides the text, shows the close image and notifies
                                    // closeTimer, leaving countdown at -1.
                                    if (countdown[0] <= 0) {
                                        timer.cancel();
                                        timerView.setVisibility(View.INVISIBLE);
                                        closeView.setVisibility(View.VISIBLE);
                                        byte[] decodedString = Base64.decode(Resources.closePngBase64.getBytes(), Base64.DEFAULT);
                                        closeView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                                        closeTimer.onTimerCountDown();
                                    } else {
                                        timerView.setText("" + countdown[0]);
                                    }
                                    countdown[0]--;
                                }
                            });
                        }
                    };
                    // The first run is immediate and then one follows every 1000 ms, so the first
                    // tick only reshows the starting value.
                    timer.schedule(timerTask, 0L, 1000);
                } else {
                    // A zero or negative timer allows closing at once: the close image goes in and
                    // closeTimer is notified during construction.
                    decodedString = Base64.decode(Resources.closePngBase64.getBytes(), Base64.DEFAULT);
                    closeView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                    closeTimer.onTimerCountDown();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // With no close_timer setting the close image is used from the start and closeTimer is
            // notified synchronously.
            decodedString = Base64.decode(Resources.closePngBase64.getBytes(), Base64.DEFAULT);
            closeView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            closeTimer.onTimerCountDown();
        }

        ImageView mainImageView = new ImageView(ctx);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(20, 90, 20, 20);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainImageView.setLayoutParams(params);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_START);
        // The main image URL is loaded asynchronously into the view; FIT_START scales it to fit
        // and aligns it to the top-left.
        new MediaViewContentSetter(mainImageView).execute(adData.creatives.image.url);

        ImageView iconView = new ImageView(ctx);
        params = new RelativeLayout.LayoutParams(200, 200);
        // The icon's top margin, in pixels, is the image height minus twice the icon height plus
        // 70; a 500 px image with a 100 px icon gives 500 - 200 + 70 = 370.
        params.setMargins(80, adData.creatives.image.getHeight() - (adData.creatives.icon.getHeight() * 2) + 70, 20, 20);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconView.setLayoutParams(params);
        new MediaViewContentSetter(iconView).exec(adData.creatives.icon.url);

        LinearLayout linearLayout = new LinearLayout(ctx);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The vertical column of title, rating and description is centred in the parent, with 150
        // px of top padding.
        linearLayout.setPadding(0, 150, 0, 0);
        TextView titleView = new TextView(ctx);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(0, 150, 0, 0);
        titleView.setLayoutParams(params);
        titleView.setText(adData.getTitle());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(Typeface.create("HelveticaNeue-Medium", Typeface.NORMAL));
        linearLayout.addView(titleView);

        // The rating row appears only when both the rating and the ratings count are above zero; a
        // rating of 0, or a count of 0, hides it.
        if (adData.getRatingInDouble() > 0 && adData.getRatings_count() > 0) {
            LinearLayout ratingLayout = new LinearLayout(ctx);
            ratingLayout.setGravity(Gravity.CENTER);
            ratingLayout.setPadding(30, 30, 30, 30);
            int fullStars = (int) adData.getRatingInDouble();
            // A rating of 3.5 gives three full stars and a remainder of 0.5; any nonzero
            // remainder, even 0.1, adds one half star, while 4.0 adds none.
            double halfStars = adData.getRatingInDouble() - fullStars;
            for (int i = 0; i < fullStars; i++) {
                ImageView starImage = new ImageView(ctx);
                decodedString = Base64.decode(Resources.starPngBase64.getBytes(), Base64.DEFAULT);
                starImage.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                starImage.setPadding(10, 10, 10, 10);
                starImage.setMaxWidth(10);
                starImage.setMaxHeight(10);
                ratingLayout.addView(starImage);
            }
            if (halfStars > 0) {
                ImageView halfStarImage = new ImageView(ctx);
                decodedString = Base64.decode(Resources.halfStarPngBase64.getBytes(), Base64.DEFAULT);
                halfStarImage.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                halfStarImage.setPadding(10, 10, 10, 10);
                halfStarImage.setMaxWidth(10);
                halfStarImage.setMaxHeight(10);
                ratingLayout.addView(halfStarImage);
            }

            TextView ratingText = new TextView(ctx);
            // The number of ratings is shown as grey text after the stars.
            ratingText.setText("" + adData.getRatings_count());
            ratingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            ratingText.setTextColor(Color.parseColor("#b5bdc9"));
            ratingText.setTypeface(Typeface.create("HelveticaNeue-Medium", Typeface.NORMAL));
            ratingLayout.addView(ratingText);

            linearLayout.addView(ratingLayout);
        }

        TextView descriptionView = new TextView(ctx);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 150, 0, 0);
        descriptionView.setLayoutParams(params);
        descriptionView.setText(adData.getDescription());
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        descriptionView.setTextColor(Color.BLACK);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setTypeface(Typeface.create("HelveticaNeue-Medium", Typeface.NORMAL));
        descriptionView.setPadding(30, 30, 30, 30);
        linearLayout.addView(descriptionView);

        Button button = new Button(ctx);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 0, 70);
        button.setLayoutParams(params);
        button.setText(adData.getCta());
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(70, 30, 70, 30);
        // The button gets its own listener instance, with the same behaviour as the frame's.
        button.setOnClickListener(createClickListener());
        button.setTypeface(Typeface.create("HelveticaNeue-Medium", Typeface.BOLD));

        // Rounded blue background only from API 16, where View.setBackground exists; older devices
        // keep the default button background with white text.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(8);
            gd.setColor(Color.parseColor("#00b4ff"));
            button.setBackground(gd);
        }

        ImageView logoImage = new ImageView(ctx);
        params = new RelativeLayout.LayoutParams(70, 70);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(70, 70, 70, 70);
        logoImage.setLayoutParams(params);
        decodedString = Base64.decode(Resources.logoPngBase64.getBytes(), Base64.DEFAULT);
        logoImage.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));

        View underline = new View(ctx);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 110);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(30, 30, 30, 50);
        underline.setLayoutParams(params);
        underline.setBackgroundColor(Color.parseColor("#f5f5f3"));

        // Children drawn later sit on top: the close image is drawn over the timer text added
        // earlier, and the button and logo over the grey underline strip.
        layout.addView(closeView);
        layout.addView(mainImageView);
        layout.addView(iconView);
        layout.addView(linearLayout);
        layout.addView(underline);
        layout.addView(button);
        layout.addView(logoImage);

        return layout;
    }

    /**
     * Each call returns a new listener; a click posts onAdClicked, marks the frame clicked, hands
     * click_url and the response's redirect setting to LoadClickUrl, then calls clickListener
     * directly.
     */
    private OnClickListener createClickListener() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdClicked();
                clicked = true;
                new LoadClickUrl(appContext).execute(adData.click_url, response.settings.redirect);
                clickListener.onClick();
            }
        };
        return onClickListener;
    }

    /**
     * Posted through handler, so the app listener runs after the current click has finished;
     * nothing is posted when no listener was given.
     */
    private void notifyAdClicked() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClicked(ad);
                }
            });
        }
    }

    /**
     * Called from the impression callback once the beacons have been started; posted the same way
     * as the click notification.
     */
    private void notifyAdDisplayed() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialDisplayed(ad);
                }
            });
        }
    }

    /**
     * Drawing triggers impression tracking; the flag is set before adData is checked, so a frame
     * built without data never tries again on later draws.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!impressionTracked) {
            impressionTracked = true;
            if (adData != null) {
                // The tracker watches contentView; on success each beacon URL is loaded by its own
                // ImpressionUrlLoader and then the displayed callback is posted, while on failure
                // only an error is logged and no beacon is sent.
                new ImpressionTracker(appContext, contentView, 0, new ImpressionTrackerListener() {
                    @Override
                    public void onAdViewImpressed() {
                        for (int i = 0; i < adData.beacons.size(); i++) {
                            new ImpressionUrlLoader(appContext).execute(adData.beacons.get(i));
                        }
                        notifyAdDisplayed();
                    }

                    @Override
                    public void onAdViewImpressedFailed(String error) {
                        HADLog.e("Impression failed. " + error);
                    }
                }, false);
            }
        }
        // Children are drawn whether or not tracking started on this pass.
        super.dispatchDraw(canvas);
    }
}
