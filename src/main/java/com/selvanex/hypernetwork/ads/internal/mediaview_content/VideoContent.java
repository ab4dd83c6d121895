package com.selvanex.hypernetwork.ads.internal.mediaview_content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanex.hypernetwork.ads.HADReward;
import com.selvanex.hypernetwork.ads.InterstitialAd;
import com.selvanex.hypernetwork.ads.InterstitialAdListener;
import com.selvanex.hypernetwork.ads.NativeAd;
import com.selvanex.hypernetwork.ads.RewardedInterstitialAdListener;
import com.selvanex.hypernetwork.ads.internal.interstitial.InterstitialDialog;
import com.selvanex.hypernetwork.ads.internal.interstitial.OnInterstitialCloseTimer;
import com.selvanex.hypernetwork.ads.internal.server.AdRequest;
import com.selvanex.hypernetwork.ads.internal.server.HADS2SUrlLoader;
import com.selvanex.hypernetwork.ads.internal.server.HadResponse;
import com.selvanex.hypernetwork.ads.internal.server.LoadClickUrl;
import com.selvanex.hypernetwork.ads.internal.util.Resources;
import com.selvanex.hypernetwork.ads.internal.vast.VASTManager;
import com.selvanex.hypernetwork.ads.internal.vast.VASTManagerInterface;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;
import com.selvanex.hypernetwork.ads.internal.vast.events.VASTEvents;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayer;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayerEvent;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.proxy.HttpProxyCacheServer;

import java.util.List;

/**
 * Plays a VAST ad's video. In an interstitial it fills the screen, shows the close button (id
 * 9999) once settings.close_timer has counted down, enables skipping at the creative's skip offset
 * where the settings allow it, and reports display, clicks, completion and the reward to the
 * listener. In a native ad's MediaView it plays inline.
 */
@SuppressLint("ViewConstructor")
public class VideoContent extends RelativeLayout implements VASTManagerInterface {
    private final Context context;
    private final VASTAd vastAd;
    private InterstitialAd interstitialAd;
    private InterstitialAdListener listener;
    private OnInterstitialCloseTimer closeTimer;
    private HadResponse response;
    /**
     * The main looper runs tick on the UI thread, so it can change the close button and timer
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView closeButton;
    private TextView timerView;
    private int closeSeconds;
    /**
     * This stays null when the settings do not allow skipping or the creative sets no offset.
     * Skipping is then never enabled.
     */
    private Long skipOffset;
    private int elapsedSeconds;

    /**
     * Counts seconds from the start: the timer shows what is left, the close button replaces it at
     * zero, and skipping is enabled at the skip offset.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The Long is unboxed for the comparison, so onSkipEnabled fires on exactly one tick.
            if (skipOffset != null && elapsedSeconds == skipOffset) {
                closeTimer.onSkipEnabled();
            }
            int left = closeSeconds - elapsedSeconds;
            // With closeSeconds 0, the first tick already has left == 0 and shows the button at
            // once.
            if (left > 0) {
                timerView.setText("" + left);
            } else if (left == 0) {
                timerView.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                closeTimer.onTimerCountDown();
            }
            elapsedSeconds++;
            // With close 5 and skip 3, ticks run for elapsed 0 to 5 and stop. With close 5 and
            // skip 8, ticks continue to elapsed 8, where skipping is enabled, and then stop.
            if (left > 0 || (skipOffset != null && elapsedSeconds <= skipOffset)) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * An interstitial's video, shown by HadNetworkActivity; listener gets the ad's callbacks.
     */
    public VideoContent(Context context, InterstitialAd interstitialAd, VASTAd vastAd, boolean withCloseButton,
                        OnInterstitialCloseTimer closeTimer, HadResponse response, InterstitialAdListener listener) {
        super(context);
        this.context = context;
        this.interstitialAd = interstitialAd;
        this.vastAd = vastAd;
        this.closeTimer = closeTimer;
        this.response = response;
        this.listener = listener;
        setBackgroundColor(Color.BLACK);
        // The player is added first, so the close button and timer added afterwards draw on top of
        // it.
        play();
        if (withCloseButton) {
            addCloseButton();
        }
    }

    /**
     * An interstitial's video in a dialog; the dialog is closed through closeTimer, and the ad's own
     * listener gets the callbacks.
     */
    public VideoContent(Context context, InterstitialAd interstitialAd, VASTAd vastAd, boolean withCloseButton,
                        OnInterstitialCloseTimer closeTimer, InterstitialDialog dialog, HadResponse response) {
        this(context, interstitialAd, vastAd, withCloseButton, closeTimer, response, interstitialAd.getAdListener());
    }

    /**
     * A native ad's video, played inline; taps go to the view the native ad is registered with.
     */
    public VideoContent(Context context, NativeAd nativeAd) {
        // The native ad has no listener, closeTimer or response. Every callback below that uses
        // them either checks for null or is reached only when a listener is set.
        super(context);
        this.context = context;
        this.vastAd = nativeAd.getVideoVastAd();
        play();
    }

    private void play() {
        VASTVideoPlayer player = new VASTVideoPlayer(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // VASTManager reports back through this object's VASTManagerInterface methods.
        new VASTManager(player, HttpProxyCacheServer.getInstance(context), this).manageWithAd(vastAd);
    }

    private void addCloseButton() {
        // These sizes are pixels, not dp. The button and the timer share the top-right corner and
        // margins, so the timer covers the button's spot until the countdown ends.
        LayoutParams params = new LayoutParams(140, 70);
        params.setMargins(20, 20, 20, 20);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        closeButton = new ImageView(context);
        closeButton.setLayoutParams(params);
        closeButton.setId(9999);
        byte[] decodedString = Base64.decode(Resources.closePngBase64.getBytes(), Base64.DEFAULT);
        closeButton.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
        closeButton.setVisibility(View.INVISIBLE);

        LayoutParams timerParams = new LayoutParams(70, 70);
        timerParams.setMargins(20, 20, 20, 20);
        timerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timerView = new TextView(context);
        timerView.setLayoutParams(timerParams);
        timerView.setGravity(Gravity.CENTER);
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        timerView.setTextColor(Color.BLACK);
        decodedString = Base64.decode(Resources.closeTimerBgPngBase64.getBytes(), Base64.DEFAULT);
        timerView.setBackground(new BitmapDrawable(getResources(),
                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length)));

        addView(closeButton);
        addView(timerView);

        // A missing close_timer counts as 0, which shows the button on the first tick.
        closeSeconds = response.settings.close_timer == null ? 0 : response.settings.close_timer;
        // Only an explicit TRUE allows skipping; a null setting means no skip.
        if (Boolean.TRUE.equals(response.settings.skip) && vastAd != null && vastAd.creative != null) {
            skipOffset = vastAd.creative.skipOffsetInSeconds;
        }
        // Skipping starts disabled, and tick enables it at the offset.
        closeTimer.onSkipDisabled();
        // post rather than run, so the first tick comes after the constructor has returned.
        handler.post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticking once the view leaves the window. Reattaching does not restart the
        // countdown.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /**
     * The ad is completed: a rewarded one (its settings carry a reward) also reports the reward,
     * and with s2s the reward goes to the server too.
     */
    private void onCompleted() {
        listener.onVideoCompleted(interstitialAd);
        HadResponse.Settings settings = response.settings;
        // A null or non-positive reward_amount reports completion only, with no reward.
        if (listener instanceof RewardedInterstitialAdListener && settings.reward_amount != null
                && settings.reward_amount > 0) {
            ((RewardedInterstitialAdListener) listener).onRewardedVideoCompleted(interstitialAd,
                    new HADReward(settings.reward_label, settings.reward_amount));
            if (Boolean.TRUE.equals(settings.s2s)) {
                // For placement id 42 the path is "rewards/42".
                AdRequest request = new AdRequest(context, "rewards/" + interstitialAd.getPlacementId());
                request.setCustomerId(interstitialAd.getCustomerId());
                new HADS2SUrlLoader(context).execute(request.toString());
            }
        }
    }

    @Override
    public void playerEvent(VASTVideoPlayerEvent eventType) {
        if (eventType == VASTVideoPlayerEvent.Video_End && listener != null) {
            onCompleted();
        }
    }

    @Override
    public void didStartCreative() {
        // The flag lives on the shared VASTAd, so its impressions are sent once even if
        // didStartCreative fires again.
        if (!vastAd.isImpressionSent) {
            vastAd.isImpressionSent = true;
            for (String impression : vastAd.impressions) {
                VASTEvents.sendEventToURL(impression, "impression");
            }
        }
        if (listener != null) {
            listener.onInterstitialDisplayed(interstitialAd);
        }
    }

    @Override
    public void didClickOnPlayer() {
        // Native ads have no listener; their taps go to the view the native ad is registered with.
        if (listener == null) {
            return;
        }
        listener.onAdClicked(interstitialAd);
        VASTManager.sendCurrentCreativeTrackersFor(vastAd, "ClickTracking");
        // This needs vastAd.creative to be set.
        new LoadClickUrl(context).execute(vastAd.creative.clickUrl, response.settings.redirect);
    }

    @Override
    public void didNotFindAds() {
        // Native ads have no closeTimer, so a failure there just leaves the view in place.
        if (closeTimer != null) {
            closeTimer.closeQuitely();
        }
    }

    @Override
    public void didHaveErrorForCreative() {
        if (closeTimer != null) {
            closeTimer.closeQuitely();
        }
    }

    @Override
    public void didCreativePrepared() {
    }

    @Override
    public void didAdParseAndLoad(VASTAd ad) {
    }

    @Override
    public void didStartAd() {
    }

    @Override
    public void didReachFirstQuartileOfCreative() {
    }

    @Override
    public void didReachMidpointOfCreative() {
    }

    @Override
    public void didReachThirdQuartileOfCreative() {
    }

    @Override
    public void didEndOfCreative() {
    }

    @Override
    public void didEndAd() {
    }

    @Override
    public void didEndAllAds() {
    }

    @Override
    public void didClickOnClose() {
    }

    @Override
    public void didDoubleClickOnPlayer() {
    }

    @Override
    public void didGoToURL(String clickUrl, List<String> trackers) {
    }
}
