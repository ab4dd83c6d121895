/*
 * Routes SDK log messages to android.util.Log under one fixed tag, with a plain and a Throwable
 * overload for each level. Every method first asks isLoggable for its level. Because isLoggable
 * returns true for every level, every message is passed on to Log.
 */
package com.selvanex.hypernetwork.ads.internal.util;

import android.util.Log;

/**
 * Logging helper
 */
public class HADLog {
    /**
     * One shared tag for all entries, so SDK output can be filtered with a single logcat tag.
     */
    public static final String TAG = "SelvaNexLog";


    public static void v(String msg) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(TAG, msg);
        }
    }

    public static void v(String msg, Throwable exception) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(TAG, msg, exception);
        }
    }

    public static void d(String msg) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg, Throwable exception) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(TAG, msg, exception);
        }
    }

    public static void i(String msg) {
        if (isLoggable(Log.INFO)) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String msg, Throwable exception) {
        if (isLoggable(Log.INFO)) {
            Log.i(TAG, msg, exception);
        }
    }

    public static void w(String msg) {
        if (isLoggable(Log.WARN)) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String msg, Throwable exception) {
        if (isLoggable(Log.WARN)) {
            Log.w(TAG, msg, exception);
        }
    }

    public static void e(String msg) {
        if (isLoggable(Log.ERROR)) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable exception) {
        if (isLoggable(Log.ERROR)) {
            Log.w(TAG, msg, exception);
        }
    }

    /**
     * Single gate for every method above; the level argument is not read, so this return value
     * switches all output on or off at once.
     */
    public static boolean isLoggable(int level) {
        // Every level is logged
        return true;
    }
}
