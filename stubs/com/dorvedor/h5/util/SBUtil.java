package com.dorvedor.h5.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Stand-in for the Live800 chat SDK (not served by a registry): colours of the system bars.
 */
public class SBUtil {

    public static void setStatusBackgroundColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setNavigationBarColor(color);
    }
}
