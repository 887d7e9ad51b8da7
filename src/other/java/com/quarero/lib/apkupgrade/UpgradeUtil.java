/*
 * File and device helpers for the upgrade flow: they map an ApkInfo to its local file under
 * UpgradeConfig.UPGRADE_SAVE_PATH, remove that file or its ".tmp" partial, report a running
 * download, check connectivity and convert dp to px.
 */
package com.quarero.lib.apkupgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;

import java.io.File;

/**
 * 升级相关的工具类
 */
public class UpgradeUtil {

    /**
     * 获取apk保存的全称
     */
    public static String getApkPath(Context context, CheckAppUpgrade.ApkInfo apk) {
        // The file name is the part of downloadUrl after its last slash, e.g. ".../app_2.apk"
        // gives UPGRADE_SAVE_PATH + "app_2.apk"; with no slash lastIndexOf gives -1 and the whole
        // URL is used. The context is not used.
        return UpgradeConfig.UPGRADE_SAVE_PATH + apk.downloadUrl.substring(apk.downloadUrl.lastIndexOf("/") + 1);
    }

    /**
     * 清除apk包
     */
    public static boolean deleteApk(Context context, CheckAppUpgrade.ApkInfo apk) {
        String path = getApkPath(context, apk);

        File local = new File(path);
        if (local.exists()) {
            return local.delete();
        }

        // The .tmp file is only checked when the finished file is absent, so at most one file is
        // removed; true is returned when neither exists.
        local = new File(path + ".tmp");
        if (local.exists()) {
            return local.delete();
        }

        return true;
    }

    /**
     * 正在下载：下载标志已置位且临时文件存在
     */
    public static boolean isApkDownloading(Context context, CheckAppUpgrade.ApkInfo apk) {
        String path = getApkPath(context, apk);

        File local = new File(path + ".tmp");
        boolean isTmpExist = local.exists();
        return UpgradeConfig.isDownloading  && isTmpExist;
    }

    /**
     * 当前网络状况
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            connected = info != null && info.isConnected();
        }

        return connected; // 无网络会出现info为null的情况
    }

    /**
     * dp->px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
