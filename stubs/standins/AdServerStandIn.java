// Stand-in for the ad server that the SDK talks to (HadConstants.adServerUrl), which can't be had
// here: a small HTTP server on 127.0.0.1 that answers ad requests in AdParser's format, serves the
// VAST XML, media file and images its ads name, answers 200 to events, beacons, click trackers, VAST
// trackers and rewards, and records every request it is sent.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class AdServerStandIn {
    /**
     * Placements this server has ads for; any other gets an empty ads list (no fill). A placement
     * ending in "_timed" gets a close timer of 2 s.
     */
    public static final Set<String> PLACEMENTS = new HashSet<>(Arrays.asList(
            "banner", "html_interstitial", "native_interstitial", "native_interstitial_timed", "native",
            "native_carousel", "video", "rewarded", "slots_video", "slots_rewarded"));
    /** Placements whose reply is broken JSON, or a status other than success. */
    public static final String BROKEN_JSON = "broken_json", STATUS_ERROR = "status_error";
    /** Native ads on hand for one request; a limit above this gets this many. */
    public static final int NATIVE_INVENTORY = 3;
    private static final Color[] SLIDE_COLORS = {Color.GREEN, Color.MAGENTA, Color.CYAN};

    private final HttpServer server;
    private final String base;
    private final List<String> requests = new ArrayList<>();

    public AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to set as HadConstants.adServerUrl. */
    public String baseUrl() {
        return base;
    }

    /** Every request received so far, as "path?query", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(path + (query == null ? "" : "?" + query));
        }
        String route = path.startsWith("/v2/") ? path.substring(4) : path;
        try {
            if (route.startsWith("ads/")) {
                reply(exchange, "application/json", ads(route.substring(4), params(query)).getBytes(StandardCharsets.UTF_8));
            } else if (route.equals("vast/inline.xml")) {
                reply(exchange, "application/xml", vast().getBytes(StandardCharsets.UTF_8));
            } else if (route.startsWith("media/")) {
                reply(exchange, "video/mp4", new byte[4096]);
            } else if (route.startsWith("images/")) {
                reply(exchange, "image/png", png(route.contains("icon") ? Color.BLUE : route.contains("slide") ? SLIDE_COLORS[route.charAt(route.length() - 5) % 3] : Color.ORANGE));
            } else {
                reply(exchange, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private String ads(String placement, Map<String, String> params) throws JSONException {
        if (placement.equals(BROKEN_JSON)) {
            return "{\"status\": \"success\", \"ads\": [";
        }
        JSONObject reply = new JSONObject();
        reply.put("status", placement.equals(STATUS_ERROR) ? "error" : "success");
        JSONArray ads = new JSONArray();
        JSONObject settings = new JSONObject();
        String type = params.containsKey("type") ? params.get("type") : "";
        if (PLACEMENTS.contains(placement)) {
            if (type.equals("video") || type.equals("rewarded_video")) {
                JSONObject ad = new JSONObject();
                ad.put("type", "video");
                ad.put("vast", base + "vast/inline.xml");
                ad.put("click_url", base + "landing/" + placement);
                ads.put(ad);
                settings.put("close_timer", 5);
                settings.put("skip", true);
                if (type.equals("rewarded_video")) {
                    settings.put("reward_label", "coins");
                    settings.put("reward_amount", 100);
                    settings.put("s2s", true);
                }
            } else if (type.equals("html") || (type.contains("interstitial") && !placement.startsWith("native"))) {
                ads.put(htmlAd(placement));
            } else if (type.startsWith("native")) {
                int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 1;
                for (int i = 0; i < Math.min(limit, NATIVE_INVENTORY); i++) {
                    ads.put(nativeAd(placement, i, i == 0 && type.contains("native_video")));
                }
            }
            if (placement.endsWith("_timed")) {
                settings.put("close_timer", 2);
            }
        }
        reply.put("ads", ads);
        reply.put("settings", settings);
        String userKey = params.get("user_key");
        reply.put("user", new JSONObject().put("key",
                userKey == null || userKey.isEmpty() ? UUID.randomUUID().toString() : userKey));
        return reply.toString();
    }

    private JSONObject htmlAd(String placement) throws JSONException {
        String clickUrl = base + "landing/" + placement;
        JSONObject ad = trackedAd(placement);
        ad.put("type", "html");
        ad.put("click_url", clickUrl);
        ad.put("markup", "<html><body style=\"background:#2E7D32;color:#FFFFFF\"><h1>Ad for " + placement
                + "</h1><a href=\"" + clickUrl + "\">Open</a></body></html>");
        return ad;
    }

    private JSONObject nativeAd(String placement, int index, boolean video) throws JSONException {
        JSONObject ad = trackedAd(placement + "-" + index);
        ad.put("type", "native");
        ad.put("title", "Native ad " + (index + 1));
        ad.put("description", "A native ad from the stand-in server, number " + (index + 1));
        ad.put("cta", "Install");
        ad.put("rating", 4.5);
        ad.put("ratings_count", 120);
        ad.put("click_url", base + "landing/" + placement + "-" + index);
        JSONObject creatives = new JSONObject();
        creatives.put("icon", new JSONObject().put("url", base + "images/icon.png").put("width", "64").put("height", "64"));
        creatives.put("image", new JSONObject().put("url", base + "images/image.png").put("width", "320").put("height", "180"));
        if (video) {
            creatives.put("vast", base + "vast/inline.xml");
        }
        if (placement.endsWith("carousel")) {
            JSONArray carousel = new JSONArray();
            for (int slide = 1; slide <= 3; slide++) {
                carousel.put(new JSONObject().put("url", base + "images/slide" + slide + ".png").put("width", "320").put("height", "180"));
            }
            creatives.put("carousel", carousel);
        }
        ad.put("creatives", creatives);
        return ad;
    }

    private JSONObject trackedAd(String id) throws JSONException {
        JSONObject ad = new JSONObject();
        ad.put("beacons", new JSONArray().put(base + "beacon/" + id));
        ad.put("clicktrackers", new JSONArray().put(base + "clicktracker/" + id));
        return ad;
    }

    private String vast() {
        String track = base + "vast/track/";
        StringBuilder events = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "close"}) {
            events.append("<Tracking event=\"").append(event).append("\">").append(track).append(event).append("</Tracking>");
        }
        return "<VAST version=\"2.0\"><Ad id=\"stand-in\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>Video ad</AdTitle>"
                + "<Impression>" + track + "impression</Impression><Error>" + track + "error</Error>"
                + "<Creatives><Creative sequence=\"1\"><Linear skipoffset=\"00:00:05\"><Duration>00:00:10</Duration>"
                + "<TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + base + "landing/video</ClickThrough>"
                + "<ClickTracking>" + track + "click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + base + "media/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
