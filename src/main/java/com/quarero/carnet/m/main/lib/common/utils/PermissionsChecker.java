/*
 * Reports whether any of a set of Android runtime permissions is currently denied to the app.
 */
package com.quarero.carnet.m.main.lib.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;

/**
 * 权限检测
 */
public class PermissionsChecker {

    private final Context context;

    public PermissionsChecker(Context context) {
        // Keeps only the application context, so the checker does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns true at the first denied permission; with no arguments it returns false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
