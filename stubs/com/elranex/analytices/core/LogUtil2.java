package com.elranex.analytices.core;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's logger: logs only when ConfigDefaults.enableLog is on.
 */
public class LogUtil2 {
    public static void d(String tag, String msg) {
        if (ConfigDefaults.enableLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
