/*
 * Shared constants and one mutable flag for the upgrade flow: preference and broadcast keys, the
 * download folder on external storage, and the server path of the check request.
 */
package com.quarero.lib.apkupgrade;

import android.os.Environment;

/**
 * 与升级有关的配置项
 */
public class UpgradeConfig {
    /**
     * Read by UpgradeUtil.isApkDownloading together with the .tmp file, so download code must keep
     * it current.
     */
    public static boolean isDownloading = false;

    public static final String HAS_NEW_APK_VERSION = "apk_has_new_version";//sp用于存储是否有新apk包的标志
    public static final String ACTION_LOCAL_UPGRADE_INSTALL = "action_local_upgrade_install";
    public static final String EXTRA_APK_PATH = "apk_path";

    public static final String UPGRADE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/upgrade/";
    public static final String UPGRADE_CMD = "/carNet/sc/mg/upgradeapp/checkApkUpgrade";
}
