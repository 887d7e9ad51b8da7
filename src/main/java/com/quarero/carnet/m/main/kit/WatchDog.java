/*
 * Asks the platform for this process's own importance and compares it with IMPORTANCE_FOREGROUND.
 */
package com.quarero.carnet.m.main.kit;

import android.app.ActivityManager;

/**
 * Tells whether no activity of this app is in the foreground right now.
 */
public class WatchDog {

    public static boolean isAppInRealtimeBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Any other importance, including a foreground service, counts as background and returns
        // true.
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
