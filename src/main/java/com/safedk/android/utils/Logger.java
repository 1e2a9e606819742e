/*
 * Thin static wrappers over android.util.Log: d(msg) logs under the fixed tag "SafeDK", and the
 * other overloads pass the caller's tag through.
 */
package com.safedk.android.utils;

import android.util.Log;

/**
 * SafeDK's log lines, written to android.util.Log.
 */
public class Logger {

    private static final String TAG = "SafeDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
