/*
 * Tries the installed package's label and falls back to the name's last segment.
 */
package com.quarero.carnet.m.main.module.homepage.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * A plugin's name: the label of its installed package, else the last part of the package name.
 */
public class PluginUtils {
    public static String resolveAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // "a.b.music" gives "music"; a name without dots is returned whole, since lastIndexOf
            // gives -1 and the substring starts at 0.
            return packageName.substring(packageName.lastIndexOf('.') + 1);
        }
    }
}
