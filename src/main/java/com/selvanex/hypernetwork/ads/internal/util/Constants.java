package com.selvanex.hypernetwork.ads.internal.util;

public class Constants {

    /**
     * Time in milliseconds; 2 * 1000 = 2 s.
     */
    public static final int VIEWABILITY_DEFAULT_TIME = 2 * 1000;

    public static final int SOCKET_TIMEOUT = 10 * 1000; // default socket timeout 10s
    public static final int CONNECTION_TIMEOUT = 10 * 1000; // default connection timeout 10s
}
