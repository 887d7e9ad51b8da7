/*
 * Opens the platform package installer on an APK file through a view intent, and checks whether a
 * package is installed by asking the package manager for its info. The two static methods share no
 * state.
 */
package com.quarero.carnet.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer; tells whether a package is installed.
 */
public class ApkInstaller {
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // The context passed in may not be an activity, and starting an activity from any other
        // context needs the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
