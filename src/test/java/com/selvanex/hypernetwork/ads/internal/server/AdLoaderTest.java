/*
 * Checks the ad-loading path against an AdServerStandIn that each test starts. The network tests
 * build an AdRequest, give its string form to AdLoader, and wait until the listener has stored
 * either a HadResponse in loaded or an AdError in error. The assertions read those fields only
 * after load returns. Other tests call AdParser directly on a JSON string, and LoadClickUrl and
 * ImpressionUrlLoader against a short-lived JDK HttpServer whose one path answers with a redirect.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selvanex.hypernetwork.ads.AdError;
import com.selvanex.hypernetwork.ads.HadConstants;
import com.selvanex.hypernetwork.ads.internal.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import standins.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private AdServerStandIn server;
    private Context context;
    private HadResponse loaded;
    private AdError error;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn();
        // This is set before any AdRequest is built, so every load in the test reaches this
        // server. The path check in the first test shows it.
        HadConstants.adServerUrl = server.baseUrl();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Each setUp creates a new server, so its request log holds only the calls of the current
        // test. The first test relies on this when it reads requests().get(0).
        server.stop();
    }

    /**
     * Blocks for up to 10 seconds until onLoad or onError has run. A timeout returns quietly, and
     * the caller's assertNotNull or assertEquals then fails instead.
     */
    private void load(String placement, String type, int limit) throws InterruptedException {
        AdRequest request = new AdRequest(context, placement);
        request.setType(type);
        request.setLimit(limit);
        AdLoader loader = new AdLoader(context, request.toString());
        loader.setOnLoadListener(new HadLoaderListener() {
            @Override
            public void onLoad(HadResponse response) {
                loaded = response;
            }

            @Override
            public void onError(AdError adError) {
                error = adError;
            }
        });
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (loaded == null && error == null && System.nanoTime() < end) {
            // Tasks posted to the main looper run only when the test idles it, so every pass
            // drains it. The 10 ms sleep gives the request thread time to get its answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void replyBecomesResponseWithAdsSettingsAndUserKey() throws Exception {
        load("rewarded", "rewarded_video", 0);

        assertNotNull(loaded);
        HadResponse.Ad ad = loaded.getAds().get(0);
        assertEquals("video", ad.getType());
        // The VAST field is built from the server's own base URL plus its vast/ path.
        assertTrue(ad.getVast().startsWith(server.baseUrl() + "vast/"));
        assertEquals("coins", loaded.getSettings().getReward_label());
        assertEquals(Integer.valueOf(100), loaded.getSettings().getReward_amount());
        assertEquals(Boolean.TRUE, loaded.getSettings().getS2s());
        // By the time onLoad runs, the user key from the reply has been stored through Util under
        // HadConstants.USER_KEY.
        assertEquals(loaded.getUser().getKey(), Util.read(context, HadConstants.USER_KEY));
        // The placement id lands in the request path, with the request's parameters after the
        // question mark.
        assertTrue(server.requests().get(0).startsWith("/v2/ads/rewarded?"));
    }

    @Test
    public void nativeReplyCarriesAdsWithCreativesAndTrackers() throws Exception {
        load("native", "native|native_video", 2);

        HadResponse.Ad first = loaded.getAds().get(0);
        assertEquals(server.baseUrl() + "images/icon.png", first.getCreatives().getIcon().getUrl());
        assertEquals(320, first.getCreatives().getImage().getWidth());
        assertTrue(first.getCreatives().getVast_tag().endsWith(".xml"));
        assertEquals(1, first.getBeacons().size());
        assertEquals(1, first.getClicktrackers().size());
        // A delta of 0.0 demands an exact match for the rating converted to a double.
        assertEquals(4.5, first.getRatingInDouble(), 0.0);
    }

    @Test
    public void brokenJsonIsInternalError() throws Exception {
        // This placement is expected to end in onError with INTERNAL_ERROR, and onLoad is not
        // called.
        load(AdServerStandIn.BROKEN_JSON, "html", 0);
        assertEquals(AdError.INTERNAL_ERROR, error);
    }

    @Test
    public void settingsAndUserThatAreNoObjectsKeepTheAds() {
        // The parser runs synchronously on the test thread, with no server involved. A settings
        // string and a numeric user must not cost the ads, and getSettings still returns an object
        // whose skip reads TRUE.
        HadResponse parsed = new AdParser(context).parse("{\"status\": \"success\", \"ads\": [{\"type\": \"html\", "
                + "\"markup\": \"<p>ad</p>\"}], \"settings\": \"none\", \"user\": 7}");
        assertEquals("<p>ad</p>", parsed.getAds().get(0).getMarkup());
        assertEquals(Boolean.TRUE, parsed.getSettings().getSkip());
    }

    @Test
    public void clicksAndImpressionsFollowRelativeRedirects() throws Exception {
        // Port 0 lets the system choose a free port, and binding to loopback keeps the server
        // local to the test.
        HttpServer redirects = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        redirects.createContext("/", exchange -> {
            // Only /go redirects, and its Location is relative. Every other path answers 200, and
            // the length -1 means no body is sent.
            boolean hop = exchange.getRequestURI().getPath().equals("/go");
            if (hop) {
                exchange.getResponseHeaders().set("Location", "/landing");
            }
            exchange.sendResponseHeaders(hop ? 302 : 200, -1);
            exchange.close();
        });
        redirects.start();
        String base = "http://127.0.0.1:" + redirects.getAddress().getPort();
        try {
            // doInBackground is called directly on the test thread. The relative Location /landing
            // must be resolved against the request URL, giving base + "/landing".
            assertEquals(base + "/landing", new LoadClickUrl(context).doInBackground(base + "/go", "direct"));
            // After following the hop, the loader returns the status of the final answer: 200, not
            // the 302.
            assertEquals(Integer.valueOf(200), new ImpressionUrlLoader(context).doInBackground(base + "/go"));
        } finally {
            redirects.stop(0);
        }
    }

    @Test
    public void clickUrlThatNoAppOpensIsDropped() {
        // With checking on, startActivity throws when no activity resolves the intent, as it does
        // on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new LoadClickUrl(context).openClickUrl("nosuchscheme://ad");
        // openClickUrl returned without throwing, and no start was recorded, so the unopenable URL
        // was dropped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
