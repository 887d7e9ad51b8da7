/*
 * Sends debug-level messages through Android's Log.d, and drops them whenever the private closeLog
 * flag is true.
 */
package com.quarero.app.vt.qqmusic.util;

import android.util.Log;

public class LogUtil {

    private static boolean closeLog = false;

    public static void log(String tag, String log) {
        if (!closeLog) {
            Log.d(tag, log);
        }

    }
}
