/*
 * Reads the running package's own version name from the package manager, and passes APK installs
 * to ApkInstaller as a File built from the path.
 */
package com.quarero.carnet.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * The app's version name, and installing an APK by its path.
 */
public class AppUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup yields an empty string rather than null.
            return "";
        }
    }

    public static void installApk(Context context, String path) {
        ApkInstaller.installApk(context, new File(path));
    }
}
