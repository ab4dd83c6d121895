/*
 * Builds and shows a full-screen dialog for the first ad in the response, picking an HTML web-view
 * frame, a VAST video view, or a creative-based view frame, and reporting NO_FILL when none
 * applies. A click listener and a close-timer callback are created first and handed to the chosen
 * view, which drives them. The click listener fires click trackers and dismisses. The timer
 * callbacks wire the close button, toggle whether BACK dismisses, or dismiss quietly. A
 * one-element flag array shared by the timer callback and the constructor carries a close-button
 * wiring request across show().
 */
package com.selvanex.hypernetwork.ads.internal.interstitial;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvanex.hypernetwork.ads.AdError;
import com.selvanex.hypernetwork.ads.InterstitialAd;
import com.selvanex.hypernetwork.ads.InterstitialAdListener;
import com.selvanex.hypernetwork.ads.internal.mediaview_content.VideoContent;
import com.selvanex.hypernetwork.ads.internal.server.HadResponse;
import com.selvanex.hypernetwork.ads.internal.util.Util;
import com.selvanex.hypernetwork.ads.internal.vast.VASTManager;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;

public class ShowInterstitialAd {

    public ShowInterstitialAd(Context context, HadResponse response, InterstitialAd interstitialAd, InterstitialAdListener listener, VASTAd vastAd) {
        // Only the first ad in the response is ever shown.
        HadResponse.Ad ad = response.ads.get(0);
        InterstitialDialog dialog = new InterstitialDialog(context, android.R.style.Theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set when the close button is not yet in the dialog; it is wired up after show()
        final boolean[] closeButtonPending = new boolean[1];
        OnInterstitialClickListener clickListener = new OnInterstitialClickListener() {
            public void onClick() {
                Util.sendClicktrackers(context, ad.clicktrackers);
                dialog.dismiss();
            }
        };
        OnInterstitialCloseTimer closeTimer = new OnInterstitialCloseTimer() {
            public void onTimerCountDown() {
                // The close button is looked up by the fixed id 9999; before setContentView has
                // run there is nothing to find, so the wiring is deferred through the flag.
                ImageView closeView = (ImageView) dialog.findViewById(9999);
                if (closeView == null) {
                    closeButtonPending[0] = true;
                } else {
                    closeView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            listener.onInterstitialDismissed(interstitialAd);
                            dialog.dismiss();
                            // Unlike the handler wired after show(), this one also reports the
                            // VAST "close" event.
                            VASTManager.sendCurrentCreativeTrackersFor(vastAd, "close");
                        }
                    });
                }
            }

            // Once skipping is allowed, BACK tells the listener the ad was dismissed and cancels
            // the dialog.
            public void onSkipEnabled() {
                if (dialog != null) {
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            // Other keys than BACK fall through to default handling.
                            if (keyCode != KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            listener.onInterstitialDismissed(interstitialAd);
                            dialogInterface.cancel();
                            return true;
                        }
                    });
                }
            }

            // While skipping is disabled BACK is consumed and does nothing, so the user cannot
            // leave early; other keys still return false.
            public void onSkipDisabled() {
                if (dialog != null) {
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            return keyCode == KeyEvent.KEYCODE_BACK;
                        }
                    });
                }
            }

            // Dismisses without telling the listener, unlike the close button and BACK paths.
            public void closeQuitely() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        ViewGroup viewGroup = null;
        // HTML wins over video and image creatives, but only when the trimmed type is exactly
        // "html" and markup is present.
        if (ad.getType().trim().equals("html") && ad.getMarkup() != null) {
            viewGroup = new InterstitialAdWebViewFrame(context, response, interstitialAd, listener, clickListener, closeTimer);
        } else if (vastAd != null) {
            // Video ads get a close_timer of 10 when the server sent none, and the default is
            // written back into the shared settings.
            if (response.settings.close_timer == null) {
                response.settings.close_timer = 10;
            }
            VideoContent videoContent = new VideoContent(context, interstitialAd, vastAd, true, closeTimer, dialog, response);
            viewGroup = videoContent;
            videoContent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            videoContent.setVisibility(View.VISIBLE);
            // The video dialog window fills the screen on a black background with no dimming of
            // what is behind it.
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        } else if (ad.creatives != null) {
            viewGroup = new InterstitialAdViewFrame(context, response, interstitialAd, listener, clickListener, closeTimer);
        }
        // Nothing could be built, so the listener gets NO_FILL and the dialog is never shown.
        if (viewGroup == null) {
            listener.onError(interstitialAd, AdError.NO_FILL);
            return;
        }
        dialog.setContentView(viewGroup);
        dialog.show();
        // The content view is in place now, so a close click requested earlier can be wired; this
        // handler notifies the listener and dismisses but sends no VAST tracker.
        if (closeButtonPending[0]) {
            ((ImageView) dialog.findViewById(9999)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    listener.onInterstitialDismissed(interstitialAd);
                    dialog.dismiss();
                }
            });
        }
    }
}
