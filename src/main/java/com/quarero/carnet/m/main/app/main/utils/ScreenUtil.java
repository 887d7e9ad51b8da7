/*
 * Reads the screen width and the status bar height in pixels from the platform's resources.
 */
package com.quarero.carnet.m.main.app.main.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        // Read from the system Resources, so no Context is needed for the width.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The system's status bar height, or 0 when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks the dimension up by name in the "android" package. getIdentifier returns 0 when no
        // such resource exists, and the check below maps that to a height of 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
