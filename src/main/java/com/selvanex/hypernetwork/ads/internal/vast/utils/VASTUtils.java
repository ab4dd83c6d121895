package com.selvanex.hypernetwork.ads.internal.vast.utils;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Helpers shared by the VAST classes.
 */
public class VASTUtils {

    /**
     * The user agent VAST requests are sent with: the web view's default one, or the system's
     * http agent when there is no context.
     */
    public static String getUserAgent(Context context) {
        // Without a context there is no WebSettings to ask; the http.agent property can itself be
        // null.
        if (context == null) {
            return System.getProperty("http.agent");
        }
        return WebSettings.getDefaultUserAgent(context);
    }
}
