// Stand-in for the game's sync server, which can't be had here: a small HTTP server on 127.0.0.1
// that keeps each device's record (player name, credits, high score) in memory. PUT
// <base>records/<device> stores the JSON record sent; GET gives it back, or 404 for a device it
// has no record of.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyncServerStandIn {
    private final HttpServer server;
    private final Map<String, String> records = new ConcurrentHashMap<>();

    public SyncServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/records/", this::handle);
        server.start();
    }

    /** The address to set as the game's Constants.syncServerUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The record kept for a device, as JSON, or null. */
    public String record(String device) {
        return records.get(device);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String device = exchange.getRequestURI().getPath().substring("/records/".length());
        byte[] body = new byte[0];
        int status = 200;
        if (exchange.getRequestMethod().equals("PUT")) {
            records.put(device, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else if (records.containsKey(device)) {
            body = records.get(device).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
