/*
 * Looks up activities that answer ACTION_MAIN with CATEGORY_LAUNCHER and starts one as a new task.
 * Every query and launch starts from launcherIntent, so anything getApps or getApp returns can be
 * passed straight to launch. getApp narrows the query to one package, and optionally one activity
 * class, and takes the first match in the package manager's order.
 */
package com.quarero.app.vt.plugin.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Finds the phone's launchable apps and starts them.
 */
public class AppLauncher {

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    /** Every launcher activity of the phone. */
    public static List<ResolveInfo> getApps(Context context) {
        return context.getPackageManager().queryIntentActivities(launcherIntent(), 0);
    }

    /** The package's first launcher activity, or null when it has none. */
    public static ResolveInfo getApp(Context context, String packageName) {
        return getApp(context, packageName, null);
    }

    /** The package's launcher activity of that class (any, when className is null), or null. */
    public static ResolveInfo getApp(Context context, String packageName, String className) {
        Intent intent = launcherIntent();
        intent.setPackage(packageName);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            // A null className accepts the first result; otherwise the activity's class name must
            // match exactly, and no match at all gives null.
            if (className == null || className.equals(info.activityInfo.name)) {
                return info;
            }
        }
        return null;
    }

    public static void launch(Context context, ResolveInfo info) {
        Intent intent = launcherIntent();
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // Starting an activity from a context that is not an activity throws without this flag, so
        // launch works from any context only because of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts an app from the car screen: the same launch. */
    public static void launchVtApp(Context context, ResolveInfo info) {
        launch(context, info);
    }
}
