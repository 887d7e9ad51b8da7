/*
 * Keeps the user's ordered list of added launcher apps and the full pick list, both as shared
 * static lists. The order is persisted in the "carnet" preferences as package/activity pairs
 * joined by '&'. findAddedApps reloads that order by resolving each pair, and saveAppPackages
 * writes it back and replaces addedApps. getSortedAllApps must run after addedApps is filled,
 * since it puts those apps first and filters them out of the installed list. Icon and label
 * helpers load through the package manager, with a bundled default icon as fallback.
 */
package com.quarero.app.vt.plugin.presenter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import icon.image.app.bitmap.drawable.util.IconBitmapUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.vt.plugin.utils.PackageUtils;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AppManager {
    private static String TAG = "AppManager";
    private static final String PREFS_NAME = "carnet";
    private static final String SAVE_KEY = "app_save";
    /**
     * Shared, mutable and returned by reference, so callers holding it see every later clear and
     * refill.
     */
    public static List<ResolveInfo> addedApps = new ArrayList<>();
    /**
     * Rebuilt on each getSortedAllApps call, so a reference held from an earlier call changes with
     * it.
     */
    public static List<ResolveInfo> sortedAllApps = new ArrayList<>();

    public static boolean isDeleteMode = false;

    private static Drawable getAppIcon(Context context, ResolveInfo info) {
        Drawable drawable = null;
        // Only Errors thrown while loading the icon fall back to the bundled default icon;
        // exceptions are not caught here.
        try {
            drawable = info.loadIcon(context.getApplicationContext().getPackageManager());
        } catch (Error e){
            drawable = context.getResources().getDrawable(R.mipmap.default_app_icon);
        }
        return drawable;
    }

    /**
     * 获取保存的应用
     */
    private static List<String> getSavedAppPackages() {
        // Returns null rather than an empty list when nothing is saved, and the list from
        // Arrays.asList is fixed-size.
        List<String> list = null;
        String appPackages = SPUtils.getInstance(PREFS_NAME).getString(SAVE_KEY);
        if (!TextUtils.isEmpty(appPackages)) {
            // For example, "a/A&b/B" splits into the two entries "a/A" and "b/B", kept in saved
            // order.
            list = Arrays.asList(appPackages.split("&"));
        }
        return list;
    }

    /**
     * 查找已添加的应用
     */
    public static void findAddedApps(Context context) {
        LogUtils.d(TAG, "findAddedApps begin.");
        addedApps.clear();
        List<String> savedAppPackages = getSavedAppPackages();
        if (savedAppPackages != null) {
            LogUtils.d(TAG, "findAddedApps savedAppPackages: " + savedAppPackages.toString());
            for (String item : savedAppPackages) {
                // Each entry is split at '/' into a package and an activity name; entries that
                // fail to resolve are skipped for this load, but the preferences are not
                // rewritten.
                String[] packageAndName = item.split("/");
                ResolveInfo resolveInfo = PackageUtils.findAppsForPackage(context, packageAndName[0], packageAndName[1]);
                // 如果app包名或应用名未变化，则获取，app存在则加入到已添加的应用列表里，否则失败
                if (resolveInfo != null) {
                    addedApps.add(resolveInfo);
                }
            }
        }
    }

    public static List<ResolveInfo> getAddedApps() {
        return addedApps;
    }

    public static String getAppLabel(Context context, ResolveInfo info) {
        return info.loadLabel(context.getApplicationContext().getPackageManager()).toString();
    }

    public static List<ResolveInfo> getSortedAllApps(Context context) {
        LogUtils.d(TAG, "getSortedAllApps begin.");
        // Added apps come first in their saved order, followed by the remaining installed apps in
        // the order findAllApps returns them.
        sortedAllApps.clear();
        sortedAllApps.addAll(addedApps);
        List<ResolveInfo> allApps = PackageUtils.findAllApps(context);
        Iterator<ResolveInfo> iterator = allApps.iterator();
        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            LogUtils.d(TAG, "getSortedAllApps packageName: " + resolveInfo.activityInfo.packageName + " -- resolveInfo: " + resolveInfo);
            // 去除本应用
            if(context.getPackageName().equals(resolveInfo.activityInfo.packageName)){
                // Removal goes through the iterator so the list can shrink while it is being
                // scanned without a ConcurrentModificationException.
                iterator.remove();
                continue;
            }
            // 去除已存在的
            for (ResolveInfo item: addedApps) {
                if (resolveInfo.activityInfo.packageName.equals(item.activityInfo.packageName)
                        && resolveInfo.activityInfo.name.equals(item.activityInfo.name)) {
                    iterator.remove();
                    break;
                }
            }
        }
        sortedAllApps.addAll(allApps);
        return sortedAllApps;
    }

    public static void loadAppIcon(Context context, ResolveInfo resolveInfo, ImageView ivIcon) {
        Drawable icon = getAppIcon(context, resolveInfo);
        try {
            // Icons larger than 512 px on either side are converted to a bitmap first; if that
            // conversion returns null, the drawable is set as it is.
            if (icon.getIntrinsicWidth() > 512 || icon.getIntrinsicHeight() > 512) {
                Bitmap bitmap = IconBitmapUtils.drawableToBitmap(icon, context);
                if(bitmap != null) {
                    ivIcon.setImageBitmap(bitmap);
                    return;
                }
            }
            ivIcon.setImageDrawable(icon);
        } catch (Exception e) {
            // WHEN NULL,CRASH
            ivIcon.setImageResource(R.mipmap.default_app_icon);
        }
    }

    /**
     * 保存应用list顺序到sp
     */
    public static void saveAppPackages(List<ResolveInfo> list) {
        LogUtils.d(TAG, "saveAppPackages begin. size: " + list.size());
        StringBuilder sb = new StringBuilder();
        // For example, apps with packages a and b and activities A and B are saved as "a/A&b/B";
        // '&' goes only between entries, so an empty list saves an empty string.
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).activityInfo.packageName);
            sb.append("/");
            sb.append(list.get(i).activityInfo.name);
            if (i != list.size() - 1) {
                sb.append("&");
            }
        }
        String appPackages = sb.toString();
        SPUtils.getInstance(PREFS_NAME).put(SAVE_KEY, appPackages);

        // The caller's list is copied before addedApps is cleared, so passing addedApps itself
        // does not end up emptying it.
        List<ResolveInfo> appsCopy = new ArrayList<>();
        appsCopy.addAll(list);
        addedApps.clear();
        addedApps.addAll(appsCopy);
    }
}
