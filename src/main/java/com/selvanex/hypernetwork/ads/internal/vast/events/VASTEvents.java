package com.selvanex.hypernetwork.ads.internal.vast.events;

/**
 * Sends VAST tracking events.
 */
public class VASTEvents {

    /**
     * Requests the tracking URL off the main thread; the result is only logged.
     */
    public static void sendEventToURL(String url, String event) {
        // No context here: the loader sends the system's http agent.
        new EventUrlLoader(null, event).execute(url);
    }
}
