/*
 * Writes messages to logcat under the single tag "carnet", with one method per level. d and debug
 * do the same thing. String.valueOf turns a null message into the text "null", so Log never
 * receives null.
 */
package com.quarero.carnet.base.util;

import android.util.Log;

/**
 * The oldest version's log helper: every level goes to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "carnet";

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
