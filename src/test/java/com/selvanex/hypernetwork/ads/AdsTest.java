/*
 * Runs the ad SDK under Robolectric against AdServerStandIn, whose base URL setUp writes into
 * HadConstants.adServerUrl for every test. Loads report through one shared listener that appends a
 * short string per callback to calls. Tests wait for those strings, or for request paths the
 * server recorded, with AndroidHost.runUntil, whose boolean result they assert. Interstitials are
 * shown by taking the requested HadNetworkActivity from AndroidHost and working its views. Failure
 * cases point adServerUrl at a closed port or at a small local server.
 */
package com.selvanex.hypernetwork.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanex.hypernetwork.ads.internal.event.HADEvent;
import com.selvanex.hypernetwork.ads.internal.interstitial.HadNetworkActivity;
import com.selvanex.hypernetwork.ads.internal.interstitial.InterstitialDialog;
import com.selvanex.hypernetwork.ads.internal.interstitial.MyDialogFragment;
import com.selvanex.hypernetwork.ads.internal.interstitial.html.BaseWebView;
import com.selvanex.hypernetwork.ads.internal.loaders.ImageLoader;
import com.selvanex.hypernetwork.ads.internal.mediaview_content.CarouselContent;
import com.selvanex.hypernetwork.ads.internal.mediaview_content.ImageContent;
import com.selvanex.hypernetwork.ads.internal.mediaview_content.VideoContent;
import com.selvanex.hypernetwork.ads.internal.server.AdParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;
import standins.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    private AdServerStandIn server;
    private Activity activity;
    /**
     * Holds callbacks in arrival order; tests check membership, counts and exact contents, so some
     * of them clear it between steps.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set only by onRewardedVideoCompleted, so it stays null unless a rewarded video finishes.
     */
    private HADReward reward;

    /**
     * Error entries carry the error code, so no fill, internal and network failures can be told
     * apart by string.
     */
    private final RewardedInterstitialAdListener listener = new RewardedInterstitialAdListener() {
        public void onAdLoaded(Ad ad) { calls.add("loaded"); }
        public void onError(Ad ad, AdError error) { calls.add("error " + error.getErrorCode()); }
        public void onAdClicked(Ad ad) { calls.add("clicked"); }
        public void onInterstitialDisplayed(Ad ad) { calls.add("displayed"); }
        public void onInterstitialDismissed(Ad ad) { calls.add("dismissed"); }
        public void onVideoCompleted(Ad ad) { calls.add("completed"); }
        public void onRewardedVideoCompleted(Ad ad, HADReward hadReward) { reward = hadReward; calls.add("rewarded"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn();
        // Reassigned here for every test, so a test that points it elsewhere needs no restore.
        HadConstants.adServerUrl = server.baseUrl();
        AndroidHost.playAnyMedia(2000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Exact string match against calls; it returns false if runUntil gives up first.
     */
    private boolean heard(String call) {
        return AndroidHost.runUntil(() -> calls.contains(call));
    }

    /**
     * Prefix match on the recorded request paths, which include the query string, so a prefix can
     * stop before or inside the query.
     */
    private boolean received(String prefix) {
        return AndroidHost.runUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith(prefix)));
    }

    /**
     * Peeking waits without consuming; getNextStartedActivity then removes the intent, so a later
     * call sees the next launch. If nothing started, the returned intent is null.
     */
    private Intent openedInBrowser() {
        AndroidHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The ad must report loaded before show is called. show only asks for the activity, and
     * startRequested hands back the HadNetworkActivity so its views can be inspected.
     */
    private HadNetworkActivity loadAndShow(InterstitialAd ad) throws Exception {
        ad.setAdListener(listener);
        ad.loadAd();
        assertTrue(heard("loaded"));
        assertTrue(ad.show());
        HadNetworkActivity shown = AndroidHost.startRequested(HadNetworkActivity.class);
        AndroidHost.screenshot(shown, File.createTempFile("shown", ".png"));
        return shown;
    }

    /**
     * Depth-first with a parent before its children, so get(0) is the first match in tree order;
     * results collect in the list passed in.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Drives the ad's own WebViewClient directly, as though the page had navigated to the URL.
     */
    private static void tapLink(WebView web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void htmlInterstitialShowsWithoutVastIsClickedAndClosed() throws Exception {
        HadNetworkActivity shown = loadAndShow(new InterstitialAd(activity, "html_interstitial"));
        assertTrue(heard("displayed"));
        assertTrue(received("/v2/beacon/html_interstitial"));

        WebView web = find(shown.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("background:#2E7D32"));
        tapLink(web, server.baseUrl() + "landing/x");
        assertTrue(heard("clicked"));
        assertEquals(server.baseUrl() + "landing/x", openedInBrowser().getDataString());
        assertTrue(received("/v2/clicktracker/html_interstitial"));

        // Navigating to CLOSE_URL is what closes the interstitial, not a button.
        tapLink(web, BaseWebView.CLOSE_URL);
        assertTrue(heard("dismissed"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void imageLoaderReadsFileUrls() throws Exception {
        File file = new File(activity.getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A width of 12 shows the file's own 12 by 7 image was decoded from the file URL.
        assertEquals(12, new ImageLoader(activity).getBitmap("file://" + file.getAbsolutePath()).getWidth());
    }

    @Test
    public void nativeInterstitialShowsImageIconTextsStarsAndButtonAndClosesAfterCountdown() throws Exception {
        HadNetworkActivity shown = loadAndShow(new InterstitialAd(activity, "native_interstitial_timed"));
        assertTrue(heard("displayed"));
        View root = shown.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (TextView text : find(root, TextView.class, new ArrayList<>())) {
            texts.add(text.getText().toString());
        }
        assertTrue(texts.containsAll(List.of("Native ad 1", "A native ad from the stand-in server, number 1", "Install", "120")));
        assertTrue(received("/v2/images/icon.png") && received("/v2/images/image.png"));

        // The first Button is the call to action; the landing URL ends in the placement plus "-0",
        // the ad's index in the reply.
        find(root, Button.class, new ArrayList<>()).get(0).performClick();
        assertTrue(heard("clicked"));
        assertEquals(server.baseUrl() + "landing/native_interstitial_timed-0", openedInBrowser().getDataString());

        // The close view, id 9999, gets its click listener only after the countdown, so the test
        // waits for one before clicking.
        View close = shown.findViewById(9999);
        assertTrue(AndroidHost.runUntil(close::hasOnClickListeners));
        close.performClick();
        assertTrue(heard("dismissed"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void videoInterstitialCachesPlaysWithTrackersAndClosesAfterTimer() throws Exception {
        HadNetworkActivity shown = loadAndShow(new VideoInterstitialAd(activity, "video"));
        // The video must be fetched from the media path before it plays.
        assertTrue(received("/v2/media/ad.mp4"));
        assertTrue(heard("completed"));
        // Every VAST progress event must be requested; the event name is the failure message.
        for (String event : new String[]{"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            assertTrue(event, received("/v2/vast/track/" + event));
        }
        View close = shown.findViewById(9999);
        // The close view stays hidden until its timer runs out.
        assertTrue(AndroidHost.runUntil(() -> close.getVisibility() == View.VISIBLE));
        close.performClick();
        assertTrue(heard("dismissed"));
        assertTrue(received("/v2/vast/track/close"));
        // A plain video interstitial never calls the rewarded callback.
        assertFalse(calls.contains("rewarded"));
    }

    @Test
    public void rewardedVideoRewardReachesListenerAndServer() throws Exception {
        loadAndShow(new RewardedVideoInterstitialAd(activity, "rewarded", "customer-7"));
        assertTrue(heard("rewarded"));
        assertEquals(Integer.valueOf(100), reward.getAmount());
        assertEquals("coins", reward.getLabel());
        assertTrue(received("/v2/rewards/rewarded?"));
        // The customer id given to the constructor travels as a query parameter on the reward
        // request.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/v2/rewards/") && r.contains("customerid=customer-7")));
    }

    @Test
    public void bannersShowMarkupSizedByFormatAndReportClicksEachToItsOwnListener() throws Exception {
        BannerAd banner = new BannerAd(activity, "banner", AdSize.BANNER_300_250);
        // Same placement and a different size, with its own listener, to show that callbacks are
        // not shared.
        BannerAd other = new BannerAd(activity, "banner", AdSize.BANNER_320_50);
        banner.setAdListener(listener);
        List<Ad> otherHeard = new ArrayList<>();
        other.setAdListener(new AdListener() {
            public void onAdLoaded(Ad ad) { otherHeard.add(ad); }
            public void onError(Ad ad, AdError error) { otherHeard.add(ad); }
            public void onAdClicked(Ad ad) { otherHeard.add(ad); }
        });
        banner.loadAd();
        other.loadAd();
        assertTrue(heard("loaded"));
        assertTrue(AndroidHost.runUntil(() -> !otherHeard.isEmpty()));
        assertEquals(List.of(other), otherHeard);
        // Only "loaded" is in calls, so the second banner's load went to its own listener alone.
        assertEquals(1, calls.size());
        assertEquals("banner", banner.getPlacementId());
        float density = activity.getResources().getDisplayMetrics().density;
        // Dp to pixels with rounding: at density 1.0 the banner is 300 by 250, and at 1.5 it would
        // be 450 by 375.
        assertEquals((int) (300 * density + 0.5f), banner.getLayoutParams().width);
        assertEquals((int) (250 * density + 0.5f), banner.getLayoutParams().height);
        WebView web = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(server.baseUrl() + "landing/banner"));

        // After destroy, the size check below shows a click on the first banner adds nothing to
        // the other listener.
        other.destroy();
        tapLink(web, server.baseUrl() + "landing/banner");
        assertTrue(heard("clicked"));
        assertTrue(received("/v2/clicktracker/banner"));
        assertEquals(1, otherHeard.size());
        // With the listener cleared, a further tap must not throw; nothing else is asserted.
        banner.setAdListener(null);
        tapLink(web, server.baseUrl() + "landing/banner");
    }

    /**
     * Video permission is set before loading; clearing calls afterwards leaves only callbacks that
     * come later.
     */
    private NativeAd loadNative(String placement, boolean video) {
        NativeAd ad = new NativeAd(activity, placement);
        ad.allowVideo(video);
        ad.setAdListener(listener);
        ad.loadAd();
        assertTrue(heard("loaded"));
        calls.clear();
        return ad;
    }

    /**
     * Each view gets 300 by 300 pixels and the row is attached to the activity's content frame, so
     * the views are laid out and can count as visible.
     */
    private LinearLayout showInActivity(View... views) {
        LinearLayout adView = new LinearLayout(activity);
        for (View view : views) {
            adView.addView(view, new LinearLayout.LayoutParams(300, 300));
        }
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(adView);
        return adView;
    }

    @Test
    public void nativeAdImpressesAfterViewabilityTimeAndClickOpensUrl() throws Exception {
        NativeAd ad = loadNative("native", false);
        assertEquals("Native ad 1", ad.getAdTitle());
        assertEquals("Install", ad.getAdCallToAction());
        assertEquals(server.baseUrl() + "images/icon.png", ad.getAdIcon().getUrl());
        TextView title = new TextView(activity);
        LinearLayout adView = showInActivity(title);
        ad.registerViewForInteraction(adView);

        // One second of visibility is too short: the beacon must be absent now and arrive only
        // later.
        AndroidHost.runFor(1000);
        assertFalse(server.requests().contains("/v2/beacon/native-0"));
        assertTrue(received("/v2/beacon/native-0"));

        // A click on a child of the registered view counts as an ad click.
        title.performClick();
        assertTrue(heard("clicked"));
        assertEquals(server.baseUrl() + "landing/native-0", openedInBrowser().getDataString());
        assertTrue(received("/v2/clicktracker/native-0"));
    }

    @Test
    public void viewReusedForAnotherNativeAdUnregistersTheFirst() {
        NativeAd first = loadNative("native", false);
        NativeAd second = loadNative("native", false);
        LinearLayout adView = showInActivity(new TextView(activity));
        first.registerViewForInteraction(adView);
        second.registerViewForInteraction(adView);
        // Registering a second ad on the same view detaches the first ad from it.
        assertNull(first.getAdView());
        assertSame(adView, second.getAdView());
    }

    @Test
    public void nativeAdMovedToAnotherViewClicksThereOnlyAndUnregisterFreesTheView() {
        NativeAd ad = loadNative("native", false);
        TextView firstTitle = new TextView(activity);
        TextView title = new TextView(activity);
        LinearLayout first = showInActivity(firstTitle);
        LinearLayout second = showInActivity(title);
        ad.registerViewForInteraction(first);
        ad.registerViewForInteraction(second);
        // Moving the ad adds no views to the old container and strips the old child's click
        // listener.
        assertEquals(1, first.getChildCount());
        assertFalse(firstTitle.hasOnClickListeners());

        title.performClick();
        assertTrue(heard("clicked"));
        assertEquals(server.baseUrl() + "landing/native-0", openedInBrowser().getDataString());
        // With no listener the click must still go through without throwing.
        ad.setAdListener(null);
        title.performClick();

        // Unregistering removes the click listener and leaves the container's children in place.
        ad.unregisterView();
        assertFalse(title.hasOnClickListeners());
        assertEquals(1, second.getChildCount());
    }

    @Test
    public void nativeAdWithoutCreativesNeedsAnHttpClickUrlAndLeavesMediaViewOnePixel() {
        // A native ad with only a click URL and no images or texts.
        String reply = "{\"status\": \"success\", \"ads\": [{\"type\": \"native\", \"click_url\": \"%s\"}]}";
        // A non-HTTP click URL is refused as no fill, and it is the only callback.
        new NativeAd(activity, new AdParser(activity).parse(String.format(reply, "market://details?id=x")), 0, listener);
        assertEquals(List.of("error " + AdError.NO_FILL_ERROR_CODE), calls);

        // The same ad with an HTTP click URL loads.
        NativeAd plain = new NativeAd(activity, new AdParser(activity).parse(String.format(reply, server.baseUrl() + "landing/plain")), 0, listener);
        assertTrue(calls.contains("loaded"));
        RelativeLayout parent = new RelativeLayout(activity);
        MediaView media = new MediaView(activity);
        parent.addView(media);
        media.setNativeAd(plain);
        // Even with an exact 500 by 500 parent, a media view with no creative measures one pixel
        // wide.
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(1, media.getMeasuredWidth());
    }

    @Test
    public void nativeAdsManagerLoadsUpToCountInOneRequestAndWalksThem() {
        // Asking for 2 sends one request with limit=2; nextNativeAd then hands out the ads in
        // order and returns null after the last.
        NativeAdsManager manager = new NativeAdsManager(activity, "native", 2);
        manager.allowVideo(false);
        manager.setListener(new NativeAdsManager.Listener() {
            public void onAdError(AdError error) { calls.add("error"); }
            public void onAdsLoaded() { calls.add("loaded"); }
        });
        manager.loadAds();
        assertTrue(heard("loaded"));
        assertEquals(2, manager.getUniqueNativeAdCount());
        assertEquals("Native ad 1", manager.nextNativeAd().getAdTitle());
        assertEquals("Native ad 2", manager.nextNativeAd().getAdTitle());
        assertNull(manager.nextNativeAd());
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("/v2/ads/native?") && r.contains("limit=2")).count());

        // a video ad reports only after its VAST parse, and is counted by then
        NativeAdsManager withVideo = new NativeAdsManager(activity, "native", 2);
        withVideo.allowVideo(true);
        withVideo.setListener(new NativeAdsManager.Listener() {
            public void onAdError(AdError error) { calls.add("error"); }
            // The count is read inside the callback, so "loaded with 2" proves both ads were
            // counted when the callback ran.
            public void onAdsLoaded() { calls.add("loaded with " + withVideo.getUniqueNativeAdCount()); }
        });
        withVideo.loadAds();
        assertTrue(heard("loaded with 2"));
    }

    @Test
    public void mediaViewShowsCoverImageCarouselOrVideo() {
        // Each case is a placement, whether video is allowed, and the content class the media view
        // should hold.
        Object[][] cases = {{"native", false, ImageContent.class}, {"native_carousel", false, CarouselContent.class},
                {"native", true, VideoContent.class}};
        MediaView media = new MediaView(activity);
        showInActivity(media);
        for (Object[] c : cases) {
            NativeAd ad = loadNative((String) c[0], (Boolean) c[1]);
            media.setNativeAd(ad);
            // One MediaView is reused, so each setNativeAd must replace the earlier content, not
            // add to it.
            assertEquals(1, media.getChildCount());
            View content = media.getChildAt(0);
            assertEquals(c[2], content.getClass());
            if (content instanceof CarouselContent) {
                // The carousel reply has three slides, and the third slide's image is fetched too.
                assertEquals(3, ((CarouselContent) content).getChildCount());
                assertTrue(received("/v2/images/slide3.png"));
            }
        }
        assertTrue(received("/v2/images/image.png"));
        assertTrue(received("/v2/vast/track/complete"));
    }

    @Test
    public void eventCodesReachServerButNotWithoutTokenOrUnder100() {
        // An empty token and a code under 100 are dropped, so only the third call may reach the
        // server.
        HADEvent.sendEvent(activity, "", 302);
        HADEvent.sendEvent(activity, "token-1", 99);
        new HADEvent(activity, "token-1").sendEvent(302);
        assertTrue(received("/v2/events?"));
        // Extra time lets any late send arrive before the requests are counted.
        AndroidHost.runFor(500);
        List<String> events = new ArrayList<>();
        server.requests().stream().filter(r -> r.startsWith("/v2/events")).forEach(events::add);
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("event=302") && events.get(0).contains("token=token-1"));
    }

    @Test
    public void noFillNetworkFailureAndBadReplyReachListenerAsAdError() throws Exception {
        InterstitialAd noFill = new InterstitialAd(activity, "nobody");
        noFill.setAdListener(listener);
        noFill.loadAd();
        assertTrue(heard("error " + AdError.NO_FILL_ERROR_CODE));

        NativeAd bad = new NativeAd(activity, AdServerStandIn.STATUS_ERROR);
        bad.setAdListener(listener);
        bad.loadAd();
        assertTrue(heard("error " + AdError.INTERNAL_ERROR_CODE));

        // The socket is closed when the try block ends, so the URL points at a free port where
        // nothing listens, and every load fails as a network error.
        try (ServerSocket socket = new ServerSocket(0)) {
            HadConstants.adServerUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/v2/";
        }
        BannerAd offline = new BannerAd(activity, "banner", AdSize.BANNER_320_50);
        offline.setAdListener(listener);
        offline.loadAd();
        assertTrue(heard("error " + AdError.NETWORK_ERROR_CODE));
        InterstitialAd offlineInterstitial = new InterstitialAd(activity, "html_interstitial");
        offlineInterstitial.setAdListener(listener);
        offlineInterstitial.loadAd();
        NativeAdsManager offlineManager = new NativeAdsManager(activity, "native", 2);
        offlineManager.setListener(new NativeAdsManager.Listener() {
            public void onAdError(AdError error) { calls.add("manager error"); }
            public void onAdsLoaded() { calls.add("manager loaded"); }
        });
        offlineManager.loadAds();
        assertTrue(heard("manager error"));
        // The banner and the interstitial each add one network error; the manager reports through
        // its own listener.
        assertTrue(AndroidHost.runUntil(() -> calls.stream().filter(c -> c.equals("error " + AdError.NETWORK_ERROR_CODE)).count() == 2));

        // each failed load can be tried again
        HadConstants.adServerUrl = server.baseUrl();
        calls.clear();
        offline.loadAd();
        offlineInterstitial.loadAd();
        offlineManager.loadAds();
        // Retried against the working server, bad still gets its internal error, so the four
        // entries are two loads, that error and the manager's load.
        bad.loadAd();
        assertTrue(heard("manager loaded"));
        assertTrue(AndroidHost.runUntil(() -> calls.size() == 4));
        assertEquals(2, calls.stream().filter(c -> c.equals("loaded")).count());
    }

    @Test
    public void interstitialWithNothingToShowClosesItsScreenAsNoFill() throws Exception {
        // A one-route local server answering with a native ad that has no creative, so the
        // interstitial has nothing to show.
        HttpServer reply = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reply.createContext("/", exchange -> {
            byte[] body = "{\"status\": \"success\", \"ads\": [{\"type\": \"native\", \"click_url\": \"http://127.0.0.1/\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        reply.start();
        HadConstants.adServerUrl = "http://127.0.0.1:" + reply.getAddress().getPort() + "/v2/";
        try {
            HadNetworkActivity shown = loadAndShow(new InterstitialAd(activity, "native_interstitial"));
            assertTrue(heard("error " + AdError.NO_FILL_ERROR_CODE));
            // The screen that was already started closes and the listener hears no fill.
            assertTrue(shown.isFinishing());
        } finally {
            reply.stop(0);
        }
    }

    @Test
    public void imageDownloadCutShortIsNotCached() throws Exception {
        // The thread reads the request, sends a chunk header promising 0x400 bytes, writes only a
        // few, then closes the socket.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "400\r\n\u0089PNG").getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    // the test then finds no image
                }
            }).start();
            String url = "http://127.0.0.1:" + socket.getLocalPort() + "/images/cut.png";
            assertNull(new ImageLoader(activity).getBitmap(url));
            // The cache file, named by the URL's hashCode, must not exist after the cut-short
            // download.
            assertFalse(new File(activity.getCacheDir(), url.hashCode() + ".png").exists());
        }
    }

    @Test
    public void dialogAndFragmentRestoreALandscapeOrientationWhenTheyGo() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        InterstitialDialog dialog = new InterstitialDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.show();
        // Gives the dialog's show time to take effect before the orientation change.
        AndroidHost.runFor(100);
        dialog.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dialog.dismiss();
        AndroidHost.runFor(100);
        // Dismissing the dialog puts back the landscape orientation the activity had when the
        // dialog was shown.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        MyDialogFragment fragment = new MyDialogFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "ad").commitNow();
        // The fragment was added while the activity was landscape; portrait is set while it is
        // attached.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment restores the landscape orientation from when it was added.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void emptyPlacementIdIsRefused() {
        try {
            new InterstitialAd(activity, "");
            // Reached only if the constructor accepts the empty id.
            throw new AssertionError("accepted an empty placement id");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
