/*
 * Walks through each ad format of the SDK inside one Robolectric test. run points
 * HadConstants.adServerUrl at an AdServerStandIn, builds ExampleActivity, and calls one method per
 * format in a fixed order. It ends with events, the error cases, and a dump of the requests the
 * server received. Every line goes through print into callbacks, and heard polls that list for an
 * expected line. So section must clear it before each part, or a line from an earlier ad could
 * satisfy a later wait. The full-screen formats are started with AndroidHost.startRequested and
 * closed through the view with id 9999.
 */
package com.selvanex.hypernetwork.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvanex.hypernetwork.ads.Ad;
import com.selvanex.hypernetwork.ads.AdError;
import com.selvanex.hypernetwork.ads.AdSize;
import com.selvanex.hypernetwork.ads.BannerAd;
import com.selvanex.hypernetwork.ads.HADReward;
import com.selvanex.hypernetwork.ads.HadConstants;
import com.selvanex.hypernetwork.ads.InterstitialAd;
import com.selvanex.hypernetwork.ads.MediaView;
import com.selvanex.hypernetwork.ads.NativeAd;
import com.selvanex.hypernetwork.ads.NativeAdsManager;
import com.selvanex.hypernetwork.ads.RewardedInterstitialAdListener;
import com.selvanex.hypernetwork.ads.RewardedVideoInterstitialAd;
import com.selvanex.hypernetwork.ads.VideoInterstitialAd;
import com.selvanex.hypernetwork.ads.internal.event.Event;
import com.selvanex.hypernetwork.ads.internal.event.HADEvent;
import com.selvanex.hypernetwork.ads.internal.interstitial.HadNetworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;
import standins.AdServerStandIn;

/**
 * The SDK's example: an app that loads and shows each kind of ad from the ad-server stand-in and
 * prints every callback. Run it with: mvn test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsExample {
    /** The example app's one screen. */
    public static class ExampleActivity extends Activity {
        /**
         * The vertical layout the banner and the native ad views are added to.
         */
        LinearLayout content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept in a field so the example can add and remove ad views after the activity is set
            // up.
            content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            setContentView(content);
        }
    }

    /**
     * The lines printed since the last section, in order. heard matches its expected line exactly
     * against these.
     */
    private final List<String> callbacks = new ArrayList<>();
    private AdServerStandIn server;
    private ExampleActivity activity;

    /** Starts a part of the example: the callbacks heard so far are forgotten. */
    private void section(String title) {
        callbacks.clear();
        print("--- " + title);
    }

    private void print(String line) {
        // Recorded before it is printed, so a waiting heard can match the line on its next check.
        callbacks.add(line);
        System.out.println("[AdsExample] " + line);
    }

    /** One listener for every ad: it prints each callback. */
    private final RewardedInterstitialAdListener listener = new RewardedInterstitialAdListener() {
        public void onAdLoaded(Ad ad) { print(name(ad) + " onAdLoaded"); }
        // The line carries the error code and message, which errors() waits for word for word, as
        // in "InterstitialAd(nobody) onError 1001 No Fill".
        public void onError(Ad ad, AdError error) { print(name(ad) + " onError " + error.getErrorCode() + " " + error.getErrorMessage()); }
        public void onAdClicked(Ad ad) { print(name(ad) + " onAdClicked"); }
        public void onInterstitialDisplayed(Ad ad) { print(name(ad) + " onInterstitialDisplayed"); }
        public void onInterstitialDismissed(Ad ad) { print(name(ad) + " onInterstitialDismissed"); }
        public void onVideoCompleted(Ad ad) { print(name(ad) + " onVideoCompleted"); }
        public void onRewardedVideoCompleted(Ad ad, HADReward reward) {
            // Amount and label come from the HADReward the rewarded ad passes on completion.
            print(name(ad) + " onRewardedVideoCompleted " + reward.getAmount() + " " + reward.getLabel());
        }
    };

    private static String name(Ad ad) {
        // The placement follows the simple class name in parentheses when there is one. For
        // InterstitialAd with "nobody" this gives InterstitialAd(nobody).
        return ad.getClass().getSimpleName() + (ad.getPlacementId() == null ? "" : "(" + ad.getPlacementId() + ")");
    }

    private boolean heard(String line) {
        // Waits through AndroidHost.runUntil for this exact line among those printed since the
        // last section.
        return AndroidHost.runUntil(() -> callbacks.contains(line));
    }

    @Test
    public void run() throws Exception {
        server = new AdServerStandIn();
        HadConstants.adServerUrl = server.baseUrl();
        // Set before the activity is built, like the server URL, so every ad made afterwards uses
        // it.
        AndroidHost.playAnyMedia(3000);
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        print("ad server stand-in at " + server.baseUrl());

        // errors() comes last because it points the server URL at a dead port for a while before
        // restoring it.
        banner();
        interstitial("html_interstitial");
        interstitial("native_interstitial");
        nativeAds();
        video(new VideoInterstitialAd(activity, "video"));
        video(new RewardedVideoInterstitialAd(activity, "rewarded", "customer-42"));
        events();
        errors();

        AndroidHost.runFor(1000);
        print("the ad server stand-in received:");
        // The log spans every section, so it lists all the requests the example made.
        for (String request : server.requests()) {
            print("  " + request);
        }
        server.stop();
    }

    private void banner() {
        section("BannerAd 320x50");
        BannerAd banner = new BannerAd(activity, "banner", AdSize.BANNER_320_50);
        banner.setAdListener(listener);
        // The banner is in the layout before it loads, so its size can be read from its layout
        // params afterwards.
        activity.content.addView(banner);
        banner.loadAd();
        heard("BannerAd onAdLoaded");
        // The loaded banner's first child is taken to be the WebView that holds its markup.
        WebView web = (WebView) banner.getChildAt(0);
        print("banner size " + banner.getLayoutParams().width + "x" + banner.getLayoutParams().height + " px");
        tapLink(web, server.baseUrl() + "landing/banner");
        heard("BannerAd onAdClicked");
    }

    /** A tap on a link in an ad's markup, as the web view reports it. */
    private void tapLink(WebView web, String url) {
        // Calls the WebViewClient the ad installed directly, with the URL a tapped link would
        // report.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // getNextStartedActivity consumes the intent, so later checks see only activities started
        // after this one.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        print("browser opened " + (opened == null ? "nothing" : opened.getData()));
    }

    private void interstitial(String placement) throws Exception {
        section("InterstitialAd " + placement);
        InterstitialAd ad = new InterstitialAd(activity, placement);
        ad.setAdListener(listener);
        ad.loadAd();
        heard(name(ad) + " onAdLoaded");
        // show() returns a boolean, which is printed.
        print("show() = " + ad.show());
        HadNetworkActivity shown = AndroidHost.startRequested(HadNetworkActivity.class);
        AndroidHost.screenshot(shown, new File("target/ads-example-" + placement + ".png"));
        heard(name(ad) + " onInterstitialDisplayed");
        // The first child of the content frame is searched for a WebView. With one, a link tap is
        // simulated; otherwise the frame itself is clicked and the browser intent is awaited.
        View frame = ((FrameLayout) shown.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = findWebView(frame);
        if (web != null) {
            tapLink(web, server.baseUrl() + "landing/" + placement);
        } else {
            frame.performClick();
            // peek waits for the start without consuming it, so the next line can still take the
            // intent and print it.
            AndroidHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            print("browser opened " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        }
        heard(name(ad) + " onAdClicked");
        shown.findViewById(9999).performClick();
        heard(name(ad) + " onInterstitialDismissed");
        ad.destroy();
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void nativeAds() throws Exception {
        section("NativeAdsManager, 3 ads");
        NativeAdsManager manager = new NativeAdsManager(activity, "native", 3);
        // A one-element array, so the anonymous listener can set a flag that the runUntil lambda
        // reads.
        final boolean[] loaded = {false};
        manager.allowVideo(false);
        manager.setListener(new NativeAdsManager.Listener() {
            public void onAdError(AdError error) { print("NativeAdsManager onAdError " + error.getErrorMessage()); }
            public void onAdsLoaded() { print("NativeAdsManager onAdsLoaded"); loaded[0] = true; }
        });
        manager.loadAds();
        AndroidHost.runUntil(() -> loaded[0]);
        // Takes ads until the manager has none left and prints each one's title, body and call to
        // action.
        while (manager.hasNext()) {
            NativeAd next = manager.nextNativeAd();
            print("  nextNativeAd: " + next.getAdTitle() + " / " + next.getAdBody() + " / " + next.getAdCallToAction());
        }

        // Two placements without video, then the native placement again with video allowed.
        for (String placement : new String[]{"native", "native_carousel"}) {
            nativeAd(placement, false);
        }
        nativeAd("native", true);
    }

    private void nativeAd(String placement, boolean video) throws Exception {
        section("NativeAd " + placement + (video ? " with video" : ""));
        NativeAd ad = new NativeAd(activity, placement);
        ad.allowVideo(video);
        ad.setAdListener(listener);
        ad.loadAd();
        heard(name(ad) + " onAdLoaded");
        // A missing carousel counts as 0, and video reports whether a VAST ad came with the native
        // ad.
        print("title=" + ad.getAdTitle() + " body=" + ad.getAdBody() + " cta=" + ad.getAdCallToAction()
                + " icon=" + ad.getAdIcon().getUrl() + " cover=" + ad.getAdCoverImage().getUrl()
                + " carousel=" + (ad.getCarousel() == null ? 0 : ad.getCarousel().size())
                + " video=" + (ad.getVideoVastAd() != null));

        LinearLayout adView = new LinearLayout(activity);
        adView.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(ad.getAdTitle());
        MediaView media = new MediaView(activity);
        media.setNativeAd(ad);
        adView.addView(title);
        adView.addView(media, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        // Clears the previous section's views, banner included, so the screenshot shows only this
        // ad.
        activity.content.removeAllViews();
        activity.content.addView(adView);
        // The view is registered once it is in the layout. A click on the title, a child of it,
        // then reports onAdClicked and opens the browser.
        ad.registerViewForInteraction(adView);
        AndroidHost.runFor(3000);
        // The MediaView's last child is what it ended up showing, such as an image or a video
        // player.
        print("MediaView shows " + media.getChildAt(media.getChildCount() - 1).getClass().getSimpleName());
        AndroidHost.screenshot(activity, new File("target/ads-example-native-" + placement + (video ? "-video" : "") + ".png"));
        title.performClick();
        heard(name(ad) + " onAdClicked");
        AndroidHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        print("browser opened " + (opened == null ? "nothing" : opened.getData()));
        // Unregistered before the next native ad takes over the layout.
        ad.unregisterView();
    }

    /**
     * Takes InterstitialAd, so both VideoInterstitialAd and RewardedVideoInterstitialAd pass
     * through the same steps.
     */
    private void video(InterstitialAd ad) throws Exception {
        section(name(ad));
        ad.setAdListener(listener);
        ad.loadAd();
        heard(name(ad) + " onAdLoaded");
        print("show() = " + ad.show());
        HadNetworkActivity shown = AndroidHost.startRequested(HadNetworkActivity.class);
        heard(name(ad) + " onInterstitialDisplayed");
        AndroidHost.screenshot(shown, new File("target/ads-example-" + ad.getPlacementId() + ".png"));
        // The video plays to the end first; only then is the close view waited for.
        heard(name(ad) + " onVideoCompleted");
        AndroidHost.runUntil(() -> shown.findViewById(9999).getVisibility() == View.VISIBLE);
        print("close button shown after the timer");
        shown.findViewById(9999).performClick();
        heard(name(ad) + " onInterstitialDismissed");
        ad.destroy();
    }

    private void events() {
        section("HADEvent");
        HADEvent.sendEvent(activity, "example-token", Event.CONTENT_VIEW);
        // One call sends an empty token and one a code under 100, so only the first call leads to
        // a request.
        HADEvent.sendEvent(activity, "", Event.CONTENT_VIEW);
        HADEvent.sendEvent(activity, "example-token", 99);
        // Gives the sends time to reach the server before its log is counted.
        AndroidHost.runFor(1000);
        print("events sent: " + server.requests().stream().filter(r -> r.startsWith("/v2/events")).count()
                + " (one of three: no token and a code under 100 send nothing)");
    }

    private void errors() throws Exception {
        section("errors");
        InterstitialAd noFill = new InterstitialAd(activity, "nobody");
        noFill.setAdListener(listener);
        noFill.loadAd();
        // The "nobody" placement yields no fill.
        heard(name(noFill) + " onError 1001 No Fill");

        // A placement for which the load is expected to report 2001, Internal Error.
        InterstitialAd broken = new InterstitialAd(activity, AdServerStandIn.BROKEN_JSON);
        broken.setAdListener(listener);
        broken.loadAd();
        heard(name(broken) + " onError 2001 Internal Error");

        // Port 0 gets a free port, and the socket is closed at once. The URL then points at a port
        // with nothing listening, so the banner load fails with a network error.
        try (ServerSocket socket = new ServerSocket(0)) {
            HadConstants.adServerUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/v2/";
        }
        BannerAd offline = new BannerAd(activity, "banner", AdSize.BANNER_320_50);
        offline.setAdListener(listener);
        offline.loadAd();
        heard("BannerAd onError 1000 Network Error");
        // The working URL is restored before anything else loads.
        HadConstants.adServerUrl = server.baseUrl();

        try {
            // An empty placement id is refused in the constructor with IllegalArgumentException.
            // If it were accepted, nothing would be printed.
            new NativeAd(activity, "");
        } catch (IllegalArgumentException e) {
            print("empty placement id refused: " + e.getMessage());
        }
    }
}
