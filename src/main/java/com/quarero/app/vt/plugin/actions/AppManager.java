/*
 * Keeps the shared list of apps the user has added, persisted in the "carnet" SPUtils store under
 * "app_save" as "package/activity" entries joined by "&". loadAddedApps rebuilds addedApps from
 * that string, and saveAddedApps writes the string back and replaces the list contents.
 * getSortedApps fills sortedApps with the added apps followed by the other installed apps. Both
 * lists are static and refilled in place, so anyone holding them sees each refill, and
 * getSortedApps only puts added apps first once addedApps has been loaded or saved. Labels and
 * icons prefer a stored label and a cached PNG, falling back to PackageManager.
 */
package com.quarero.app.vt.plugin.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarero.app.vt.plugin.R;
import com.quarero.app.vt.plugin.launcher.AppLauncher;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 管理语车应用集合
 */
public class AppManager {

    private static String tag = AppManager.class.getSimpleName();

    // 已添加到语车应用列表中的应用
    public static List<ResolveInfo> addedApps = new ArrayList<>();

    // 已添加的应用在前, 其余应用在后
    public static List<ResolveInfo> sortedApps = new ArrayList<>();

    public static boolean loaded = false;

    // 查询已存储的语车应用
    public static void loadAddedApps(Context context) {
        Log.d(tag, "findAddedApps begin.");
        // Cleared first so repeated loads replace rather than duplicate entries.
        addedApps.clear();
        List<String> savedAppPackages = getSavedPackages();
        if (savedAppPackages != null) {
            Log.d(tag, "findAddedApps savedAppPackages: " + savedAppPackages.toString());
            for (String appPackage : savedAppPackages) {
                // 格式: 包名/Activity类名
                String[] slice = appPackage.split("/");
                // Each entry must contain a '/' or slice[1] throws; apps that no longer resolve
                // are skipped, but the stored string still lists them.
                ResolveInfo resolveInfo = AppLauncher.getApp(context, slice[0], slice[1]);
                if (resolveInfo != null) {
                    addedApps.add(resolveInfo);
                }
            }
        }
    }

    // 获取已存储的语车应用列表
    public static List<ResolveInfo> getAddedApps() {
        // Returns the live shared list itself, so callers see later loads and saves.
        return addedApps;
    }

    // 获取已排序的所有应用: 已存储的语车应用在前, 之后是系统中的其余应用
    public static List<ResolveInfo> getSortedApps(Context context) {
        Log.d(tag, "getSortedAllApps begin.");
        sortedApps.clear();
        // Added apps go first, in their saved order.
        sortedApps.addAll(addedApps);
        List<ResolveInfo> resolveInfos = AppLauncher.getApps(context);
        // 去除本应用自身以及已在语车应用列表中的应用
        Iterator<ResolveInfo> iterator = resolveInfos.iterator();
        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            Log.d(tag, "getSortedAllApps packageName: " + resolveInfo.activityInfo.packageName
                    + " -- resolveInfo: " + resolveInfo);
            // Every activity of this app's own package is dropped, since the match is on package
            // name only.
            if (context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                // 本应用自身
                iterator.remove();
            }
            else {
                for (ResolveInfo app : addedApps) {
                    // Both package and activity must match, so another launcher activity of an
                    // added package still appears. E.g. added [A/x] and installed [self, A/x, A/y,
                    // B/z] give sorted [A/x, A/y, B/z].
                    if (resolveInfo.activityInfo.packageName.equals(app.activityInfo.packageName)
                            && resolveInfo.activityInfo.name.equals(app.activityInfo.name)) {
                        // 应用已经被添加到语车应用列表
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        sortedApps.addAll(resolveInfos);
        return sortedApps;
    }

    // 保存添加应用
    public static void saveAddedApps(List<ResolveInfo> addedVtApps) {
        Log.d(tag, "saveAppPackages begin. size: " + addedVtApps.size());
        StringBuilder packages = new StringBuilder();
        for (int i = 0; i < addedVtApps.size(); i++) {
            packages.append(addedVtApps.get(i).activityInfo.packageName).append("/").append(addedVtApps.get(i).activityInfo.name);
            // No separator after the last entry: two apps give "p1/a1&p2/a2"; an empty list stores
            // "", which getSavedPackages reads as nothing saved.
            if (i != addedVtApps.size() - 1) {
                packages.append("&");
            }
        }
        SPUtils.getInstance("carnet").put("app_save", packages.toString());
        // Copied before clearing because the caller may pass addedApps itself (from getAddedApps);
        // clearing first would empty the source too.
        List<ResolveInfo> vtApps = new ArrayList<>();
        vtApps.addAll(addedVtApps);
        addedApps.clear();
        addedApps.addAll(vtApps);
    }

    // 根据缓存数据获取已存储的应用包数据
    private static List<String> getSavedPackages() {
        String packages = SPUtils.getInstance("carnet").getString("app_save");
        if (!TextUtils.isEmpty(packages)) {
            return Arrays.asList(packages.split("&"));
        }
        // null rather than an empty list when nothing is stored; loadAddedApps checks for it.
        return null;
    }

    // 获取应用名
    public static String getAppLabel(Context context, ResolveInfo resolveInfo) {
        // Key is "package_activity" in the private "sp_app_label" store; a missing or empty value
        // falls back to the system label.
        String key = resolveInfo.activityInfo.packageName + "_" + resolveInfo.activityInfo.name;
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_app_label", Context.MODE_PRIVATE);
        String label = sharedPreferences.getString(key, null);
        return !TextUtils.isEmpty(label) ? label : resolveInfo.loadLabel(context.getApplicationContext().getPackageManager()).toString();
    }

    // 加载图标
    public static void loadAppIcon(Context context, ResolveInfo resolveInfo, ImageView iconView) {
        String iconPath = getIconPath(context, resolveInfo);
        if (!TextUtils.isEmpty(iconPath)) {
            // If Glide can't load the cached file, the bundled default icon is shown.
            Glide.with(context).load(iconPath).error(R.mipmap.default_app_icon).into(iconView);
        } else {
            iconView.setImageDrawable(getAppIconOrDefault(context, resolveInfo));
        }
    }

    private static String getIconPath(Context context, ResolveInfo resolveInfo) {
        File cacheFolder = new File(context.getCacheDir(), "apps_icon");
        String path = cacheFolder.getAbsolutePath() + "/";
        String packageName = resolveInfo.activityInfo.packageName;
        String className = resolveInfo.activityInfo.name;
        String name = packageName + "_" + className;
        // Cache file name is the uppercased MD5 string of "package_activity" plus ".png", under
        // cacheDir/apps_icon.
        String filePath = path + Md5Util.getMd5(name.getBytes()).toUpperCase() + ".png";

        File file = new File(filePath);
        // A missing or zero-length file counts as no cached icon, so the system icon is used
        // instead.
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        return filePath;
    }

    private static Drawable getAppIconOrDefault(Context context, ResolveInfo resolveInfo) {
        Drawable iconDrawable;
        try {
            // Any failure loading the system icon falls back to the bundled default icon.
            iconDrawable = resolveInfo.loadIcon(context.getApplicationContext().getPackageManager());
        } catch (Exception e) {
            iconDrawable = context.getResources().getDrawable(R.mipmap.default_app_icon);
        }
        return iconDrawable;
    }
}
