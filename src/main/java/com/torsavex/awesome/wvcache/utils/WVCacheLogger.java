/*
 * Formats printf-style messages and writes them to logcat under one fixed tag, at debug, info,
 * warn or error level.
 */
package com.torsavex.awesome.wvcache.utils;

import android.util.Log;

/**
 * printf-style logging under the "WVCache" tag.
 */
public final class WVCacheLogger {

    private static final String TAG = "WVCache";

    /**
     * With no arguments the text is logged as given, so a literal percent sign in it is not read
     * as a format specifier; with arguments, String.format applies.
     */
    private static String format(String fmt, Object... args) {
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void info(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void warn(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }
}
