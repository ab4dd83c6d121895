package com.selvanex.hypernetwork.ads.internal.vast.network.request;

/**
 * Receives the answer to a VASTNetwork request on the main thread.
 */
public interface VASTNetworkInterface {
    /**
     * statusCode is -1 and body null when no answer came.
     */
    void response(int statusCode, String body, boolean success);
}
