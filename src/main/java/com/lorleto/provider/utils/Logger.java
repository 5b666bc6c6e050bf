package com.lorleto.provider.utils;

import android.util.Log;

/**
 * Static wrappers around android.util.Log. A null tag or message is logged as "null" instead of
 * throwing.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Provider";

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }
}
