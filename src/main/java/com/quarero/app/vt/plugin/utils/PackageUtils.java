/*
 * Forwards each call unchanged to AppLauncher, so results, null returns and launch flags are
 * exactly those of the matching AppLauncher method; findAppsForPackage returns one activity, not a
 * list.
 */
package com.quarero.app.vt.plugin.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.quarero.app.vt.plugin.launcher.AppLauncher;

import java.util.List;

/**
 * The newer name of {@link AppLauncher}'s calls.
 */
public class PackageUtils {

    public static ResolveInfo findAppsForPackage(Context context, String packageName) {
        return AppLauncher.getApp(context, packageName);
    }

    public static ResolveInfo findAppsForPackage(Context context, String packageName, String className) {
        return AppLauncher.getApp(context, packageName, className);
    }

    public static List<ResolveInfo> findAllApps(Context context) {
        return AppLauncher.getApps(context);
    }

    public static void launchApp(Context context, ResolveInfo info) {
        AppLauncher.launch(context, info);
    }
}
