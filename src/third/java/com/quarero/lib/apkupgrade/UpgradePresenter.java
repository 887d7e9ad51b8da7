/*
 * Drives the upgrade check and the dialogs that follow it from one shared instance. CheckUpgrade
 * blocks overlapping checks with the checking flag, tests connectivity and asks UpgradeCheck for
 * the server's list; on success it picks the entry with the highest specVersion, stores a
 * new-version flag in preferences and passes that entry to handleUpgrade. handleUpgrade picks one
 * of four dialogs by whether a verified local APK exists and whether the upgrade is forced.
 * Install dialogs hand the file to ApkUtil.install, update dialogs clear old files and start
 * UpgradeForceDownload, and forced dialogs offer quit, which reaches the UpgradeListener set by
 * setUpgradeListener.
 */
package com.quarero.lib.apkupgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.Md5Util;
import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;
import com.quarero.lib.apkupgrade.utils.ApkUtil;
import com.quarero.lib.apkupgrade.utils.ToastUtil;

import java.io.File;

/**
 * 升级主要业务类
 */
public class UpgradePresenter {

    /**
     * Sent locally after every successful check, whether or not an upgrade entry was chosen.
     */
    public static final String ACTION_LOCAL_UPGRADE_NEW = "action_local_upgrade_new";

    private static UpgradePresenter instance;
    private boolean checking = false;
    private UpgradeListener upgradeListener;

    /**
     * Created on first call and reused, so checking and upgradeListener are shared by all callers.
     */
    public static UpgradePresenter getInstance() {
        if (instance == null) {
            instance = new UpgradePresenter();
        }
        return instance;
    }

    public void CheckUpgrade(final Context context, String domain) {
        // A call made while a check is running only shows a toast; checking is cleared on every
        // exit below: no network, success or failure.
        if (checking) {
            ToastUtil.showToast(context, R.string.wait_upgrade_checking);
            return;
        }
        checking = true;

        if (!UpgradeUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, R.string.network_not_used);
            checking = false;
            return;
        }

        // UPGRADE_CMD starts with a slash, so a domain ending in one gives a double slash in the
        // URL.
        UpgradeCheck.checkUpgrade(context, domain + UpgradeConfig.UPGRADE_CMD, new UpgradeCheck.UpgradeCheckListener() {
            @Override
            public void onSuccess(CheckAppUpgrade upgradeInfo) {
                CheckAppUpgrade.ApkInfo upgrade = null;
                boolean marked = false;

                // A null or empty list leaves upgrade null, which shows version_newest.
                if (upgradeInfo != null && upgradeInfo.list != null && upgradeInfo.list.size() > 0) {
                    int maxSpec = 0;
                    for (CheckAppUpgrade.ApkInfo apk : upgradeInfo.list) {
                        // marked turns true once any entry has nonzero apkForce, even one not
                        // chosen. Example: [spec 3 force 1, spec 5 force 0] picks spec 5 with
                        // isForce true.
                        if (marked || apk.apkForce != 0) {
                            marked = true;
                        }

                        // Strict greater-than from 0: entries with specVersion 0 or less are never
                        // chosen, and on ties the first one wins.
                        if (apk.specVersion > maxSpec) {
                            maxSpec = apk.specVersion;
                            upgrade = apk;
                        }
                    }
                }

                if (upgrade != null) {
                    // The dialogs read isForce from this entry later.
                    upgrade.isForce = marked;
                    // 记住是否有新apk包的标志
                    SharedPreferences sp = context.getSharedPreferences(UpgradeConfig.HAS_NEW_APK_VERSION, Context.MODE_PRIVATE);
                    // Written only when an entry is chosen; nothing here sets it back to false.
                    sp.edit().putBoolean(UpgradeConfig.HAS_NEW_APK_VERSION, true).apply();

                    handleUpgrade(context, upgrade);
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.version_newest));
                }

                checking = false;
                Intent intent = new Intent(ACTION_LOCAL_UPGRADE_NEW);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onFailure(String state, String msg) {
                // The state, "-1", "-2" or the server's code, is appended to the toast.
                ToastUtil.showToast(context, context.getString(R.string.upgrade_check_failed) + " " + state);

                checking = false;
            }
        });
    }

    public void setUpgradeListener(UpgradeListener listener) {
        upgradeListener = listener;
    }

    /**
     * A local file is reused only when its MD5 matches apk.md5 ignoring case; a null md5 always
     * leads to the download path.
     */
    private void handleUpgrade(final Context context, final CheckAppUpgrade.ApkInfo apk) {
        File local = new File(UpgradeUtil.getApkPath(context, apk));
        if (local.exists() && apk.md5 != null && apk.md5.equalsIgnoreCase(Md5Util.getMD5(local))) {
            if (apk.isForce) {
                showForceInstallDialog(context, apk);
            } else {
                showInstallDialog(context, apk);
            }
        } else {

            // A download counts as running only while UpgradeConfig.isDownloading is set and the
            // .tmp file exists; then only a toast is shown and no second download starts.
            if (UpgradeUtil.isApkDownloading(context, apk)) {
                ToastUtil.showToast(context, context.getString(R.string.wait_downloading));
            } else {
                if (apk.isForce) {
                    showForceUpdateDialog(context, apk);
                } else {
                    showOptionalUpdateDialog(context, apk);
                }
            }
        }
    }

    /**
     * Cancel only dismisses; install rebuilds the path from apk rather than reusing the checked
     * File.
     */
    private void showInstallDialog(final Context context, final CheckAppUpgrade.ApkInfo apk) {
        new TimaMsgDialog.Builder(context)
                .setMsg(R.string.upgrade_title)
                .setSubMsg(R.string.upgrade_apk_ready)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ApkUtil.install(context, new File(UpgradeUtil.getApkPath(context, apk)));
                    }
                })
                .create()
                .show();
    }

    /**
     * setCancelable(false) keeps the back key from dismissing, leaving install or quit; with no
     * UpgradeListener set, quit only dismisses.
     */
    private void showForceInstallDialog(final Context context, final CheckAppUpgrade.ApkInfo apk) {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(context)
                .setMsg(R.string.upgrade_title)
                .setSubMsg(R.string.upgrade_apk_ready)
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (upgradeListener != null) {
                            upgradeListener.onAppExit();
                        }
                    }
                })
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ApkUtil.install(context, new File(UpgradeUtil.getApkPath(context, apk)));
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showOptionalUpdateDialog(final Context context, final CheckAppUpgrade.ApkInfo apk) {
        new TimaMsgDialog.Builder(context)
                .setMsg(R.string.upgrade_title)
                .setSubMsg(apk.comments)
                .setNegativeButton(R.string.upgrade_btn_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.upgrade_btn_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Clears a complete file, or else a .tmp partial, before the fresh
                        // download starts.
                        UpgradeUtil.deleteApk(context, apk);
                        new UpgradeForceDownload(context).showDownloadDialog(apk);
                    }
                })
                .create()
                .show();
    }

    /**
     * Same as the optional dialog but not cancellable, and its negative button quits through
     * onAppExit.
     */
    private void showForceUpdateDialog(final Context context, final CheckAppUpgrade.ApkInfo apk) {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(context)
                .setMsg(R.string.upgrade_title)
                .setSubMsg(apk.comments)
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (upgradeListener != null) {
                            upgradeListener.onAppExit();
                        }
                    }
                })
                .setPositiveButton(R.string.upgrade_btn_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        UpgradeUtil.deleteApk(context, apk);
                        new UpgradeForceDownload(context).showDownloadDialog(apk);
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
