package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash-report SDK (a reporting service, not rebuilt): a caught exception
 * the app reports goes to the log.
 */
public class CrashReport {

    /** Starting the SDK: only the app id is kept. */
    public static String appId;

    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception", throwable);
    }
}
