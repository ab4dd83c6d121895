/*
 * Exercises VASTManager's parsing and media caching against an AdServerStandIn. Each test gives
 * parseVASTURL a VAST URL, raw XML or a wrapper, then waits for the names that listener appends to
 * calls. The ad the manager reports is kept in loadedAd for inspection, including a Parcel round
 * trip. mediaRequests counts hits on the server's /media/ paths to show whether the media file was
 * downloaded. Within a test, calls is cleared between steps so each waitFor sees only the current
 * parse's callbacks. The server's request log is not cleared.
 */
package com.selvanex.hypernetwork.ads.internal.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;
import com.selvanex.hypernetwork.ads.internal.vast.network.file.VASTDownloadItem;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayerEvent;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.proxy.HttpProxyCacheServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standins.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class VASTManagerTest {
    private AdServerStandIn server;
    private Context context;
    private final List<String> calls = new ArrayList<>();
    private VASTAd loadedAd;

    /** Records the callbacks the SDK's own listeners receive. */
    private final VASTManagerInterface listener = new VASTManagerInterface() {
        public void playerEvent(VASTVideoPlayerEvent eventType) { calls.add(eventType.name()); }
        // Callbacks that record nothing are never waited for by any test.
        public void didCreativePrepared() { }
        public void didNotFindAds() { calls.add("didNotFindAds"); }
        // loadedAd is stored before the name is added. So once waitFor sees didAdParseAndLoad,
        // loadedAd is already the ad from that parse.
        public void didAdParseAndLoad(VASTAd ad) { loadedAd = ad; calls.add("didAdParseAndLoad"); }
        public void didStartAd() { calls.add("didStartAd"); }
        public void didStartCreative() { }
        public void didReachFirstQuartileOfCreative() { }
        public void didReachMidpointOfCreative() { }
        public void didReachThirdQuartileOfCreative() { }
        public void didEndOfCreative() { }
        public void didEndAd() { }
        public void didEndAllAds() { calls.add("didEndAllAds"); }
        public void didHaveErrorForCreative() { calls.add("didHaveErrorForCreative"); }
        public void didClickOnClose() { }
        public void didClickOnPlayer() { }
        public void didDoubleClickOnPlayer() { }
        public void didGoToURL(String clickUrl, List<String> trackers) { }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each pass runs what is due on the main looper and moves its clock forward 100 ms, so delayed
     * posts fire too. The 10 ms sleep lets download threads progress. Returns whether the name
     * arrived within 10 seconds, and callers assert that result.
     */
    private boolean waitFor(String call) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!calls.contains(call) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return calls.contains(call);
    }

    private String vastUrl() {
        return server.baseUrl() + "vast/inline.xml";
    }

    /**
     * Counts every request whose path contains /media/ since setUp. Clearing calls does not reset
     * this count.
     */
    private long mediaRequests() {
        return server.requests().stream().filter(r -> r.contains("/media/")).count();
    }

    @Test
    public void vastUrlParsesAndLoadsOnceMediaIsCachedThenIsFoundCached() throws Exception {
        new VASTManager(context, listener, true).parseVASTURL(context, vastUrl());

        assertTrue(waitFor("didAdParseAndLoad"));
        String media = loadedAd.creative.details.media.playableMediaUrl;
        assertEquals(server.baseUrl() + "media/ad.mp4", media);
        // didAdParseAndLoad comes only after the media URL is in the proxy cache, so isCached
        // already holds here.
        assertTrue(HttpProxyCacheServer.getInstance(context).isCached(media));
        // ClickTracking entries are left out, so the count covers only the playback tracking
        // events.
        assertEquals(6, loadedAd.creative.events.stream().filter(t -> !t.event.equals("ClickTracking")).count());
        // The skip offset has been parsed into whole seconds as a Long.
        assertEquals(Long.valueOf(5), loadedAd.creative.skipOffsetInSeconds);

        calls.clear();
        // A second manager parses the same URL. The media is already in the cache, so across both
        // parses the server has seen the media file requested once.
        new VASTManager(context, listener, true).parseVASTURL(context, vastUrl());
        assertTrue(waitFor("didAdParseAndLoad"));
        assertEquals(1, mediaRequests());
    }

    @Test
    public void inlineXmlAndWrapperBothLoadTheInlineMedia() throws Exception {
        // parseVASTURL also accepts the XML text itself instead of a URL.
        new VASTManager(context, listener, true).parseVASTURL(context, fetch(vastUrl()));
        assertTrue(waitFor("didAdParseAndLoad"));

        calls.clear();
        // The same XML with a leading XML declaration must be recognised as XML, not treated as a
        // URL.
        new VASTManager(context, listener, true).parseVASTURL(context, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + fetch(vastUrl()));
        assertTrue(waitFor("didAdParseAndLoad"));

        calls.clear();
        // The wrapper points at the inline ad and brings its own impression and start tracker. The
        // loaded ad must take its media from the inline ad.
        String wrapper = "<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><VASTAdTagURI>" + vastUrl() + "</VASTAdTagURI>"
                + "<Impression>" + server.baseUrl() + "wrapper/impression</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">" + server.baseUrl()
                + "wrapper/start</Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
        new VASTManager(context, listener, true).parseVASTURL(context, wrapper);
        assertTrue(waitFor("didAdParseAndLoad"));
        assertEquals(server.baseUrl() + "media/ad.mp4", loadedAd.creative.details.media.playableMediaUrl);
        // The wrapper's impression is added to the inline ad's, giving two in all here.
        assertEquals(2, loadedAd.impressions.size());
    }

    @Test
    public void replyWithoutAdOrWithoutMp4FindsNoAds() throws Exception {
        // A VAST document with no Ad element.
        new VASTManager(context, listener, true).parseVASTURL(context, "<VAST version=\"2.0\"></VAST>");
        assertTrue(waitFor("didNotFindAds"));

        calls.clear();
        // With the only media file no longer MP4 there is nothing playable. No ads are reported
        // and the media path is never requested.
        String noMp4 = fetch(vastUrl()).replace("video/mp4", "video/webm");
        new VASTManager(context, listener, true).parseVASTURL(context, noMp4);
        assertTrue(waitFor("didNotFindAds"));
        assertEquals(0, mediaRequests());

        calls.clear();
        // A wrapper whose tag URI returns something that is not VAST also ends in didNotFindAds.
        String wrapperOfNothing = "<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><VASTAdTagURI>" + server.baseUrl()
                + "not-vast</VASTAdTagURI></Wrapper></Ad></VAST>";
        new VASTManager(context, listener, true).parseVASTURL(context, wrapperOfNothing);
        assertTrue(waitFor("didNotFindAds"));

        calls.clear();
        VASTAd nonLinear = new VASTAd();
        nonLinear.creative = null;
        // Without a creative, didParseVAST reports no ads synchronously, so the check needs no
        // waitFor.
        new VASTManager(context, listener, true).didParseVAST(nonLinear);
        assertTrue(calls.contains("didNotFindAds"));
    }

    @Test
    public void playbackManagerParsesWithoutCaching() throws Exception {
        // This constructor still parses and reports the ad but never fetches the media file, so
        // the media count stays 0.
        new VASTManager(null, null, listener).parseVASTURL(context, vastUrl());
        assertTrue(waitFor("didAdParseAndLoad"));
        assertEquals(0, mediaRequests());
    }

    @Test
    public void diskNamesTakeTheExtensionOfThePathAlone() {
        String query = "http://cdn.example.com/clips/ad.mp4?sig=a.b/c";
        // The name is hadfilm_ plus the hash of the whole URL, query included. The extension comes
        // from the path only, so the dots and slash in the query are ignored.
        assertEquals("hadfilm_" + query.hashCode() + ".mp4", VASTDownloadItem.getNewDiskName(query));
        // With no extension in the path there is no disk name, and null is returned.
        assertNull(VASTDownloadItem.getNewDiskName("http://cdn.example.com/clips/ad"));
    }

    @Test
    public void adReadFromParcelEqualsWhatWasWritten() throws Exception {
        new VASTManager(context, listener, true).parseVASTURL(context, vastUrl());
        assertTrue(waitFor("didAdParseAndLoad"));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(loadedAd, 0);
        // Rewinding is needed because reading starts at the current position, which is the end of
        // what was just written.
        parcel.setDataPosition(0);
        // The class loader is passed so the Parcel can find VASTAd's creator.
        VASTAd read = parcel.readParcelable(VASTAd.class.getClassLoader());

        assertNotNull(read);
        assertEquals(loadedAd.vastType, read.vastType);
        assertEquals(loadedAd.impressions, read.impressions);
        assertEquals(loadedAd.errors, read.errors);
        assertEquals(loadedAd.creative.clickUrl, read.creative.clickUrl);
        assertEquals(loadedAd.creative.skipOffsetInSeconds, read.creative.skipOffsetInSeconds);
        assertEquals(loadedAd.creative.details.media.playableMediaUrl, read.creative.details.media.playableMediaUrl);
        assertEquals(loadedAd.creative.events.size(), read.creative.events.size());
        assertEquals(loadedAd.creative.events.get(0).url, read.creative.events.get(0).url);
        // The nested creative lists, events and mediaFiles, must survive the round trip too, not
        // only the top-level fields.
        assertEquals(loadedAd.creative.mediaFiles.get(0).url, read.creative.mediaFiles.get(0).url);
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body as UTF-8 on the test thread, so tests can pass the raw XML to
        // parseVASTURL.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
