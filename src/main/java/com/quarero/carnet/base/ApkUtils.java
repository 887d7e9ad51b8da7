/*
 * Re-exposes the app's notification icon drawable id as a constant in a nested holder.
 */
package com.quarero.carnet.base;

import com.quarero.carnet.m.main.R;

/**
 * Resources the base library's notifications use.
 */
public class ApkUtils {
    public static class ResourceIds {
        public static final int ic_notification_base = R.drawable.ic_notification_base;
    }
}
