/*
 * Runs the upgrade check and its UI as a shared instance. CheckUpgrade refuses overlapping checks,
 * requires a network, and asks UpgradeCheck for the list of available versions. It keeps the entry
 * with the highest specVersion and makes it forced if any entry was forced. promptUpgrade then
 * picks one of four dialogs, based on whether a verified APK is already on disk and whether the
 * update is forced. Forced dialogs can't be cancelled, and their quit button calls
 * upgradeListener.onAppExit.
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
import com.quarero.lib.main.common.R;

import java.io.File;

public class UpgradePresenter {

    /**
     * Sent locally after every successful server response, whether or not a newer version was
     * found.
     */
    public static final String ACTION_LOCAL_UPGRADE_NEW = "action_local_upgrade_new";

    private static UpgradePresenter instance;

    private boolean checking = false;
    private UpgradeListener upgradeListener;

    /**
     * Created on first use; the checking flag and upgradeListener are shared by every caller.
     */
    public static UpgradePresenter getInstance() {
        if (instance == null) {
            instance = new UpgradePresenter();
        }
        return instance;
    }

    public void CheckUpgrade(final Context context, String baseUrl) {
        // checking stays true from here until a result callback or the no-network return, and
        // meanwhile repeat calls only show a toast.
        if (checking) {
            ToastUtil.showToast(context, R.string.wait_upgrade_checking);
        } else {
            checking = true;

            // 判断网络状态
            if (!UpgradeUtil.isNetworkConnected(context)) {
                ToastUtil.showToast(context, R.string.network_not_used);
                checking = false;
                return;
            }

            String checkUrl = baseUrl + "/carNet/sc/mg/upgradeapp/checkApkUpgrade";
            UpgradeCheck.checkUpgrade(context, checkUrl, new UpgradeCheck.UpgradeCheckListener() {
                @Override
                public void onSuccess(CheckAppUpgrade data) {
                    // Example list of (specVersion, apkForce) pairs (3,0), (5,0), (4,1): info
                    // becomes the 5 entry and force becomes true because of the 4 entry. Entries
                    // with specVersion 0 or less are never chosen, and on a tie the first entry
                    // wins.
                    boolean force = false;
                    int maxVersion = 0;
                    CheckAppUpgrade.ApkInfo info = null;
                    // List<CheckAppUpgrade.ApkInfo> 循环判断遍历
                    if (data != null && data.list != null && data.list.size() > 0) {
                        for (CheckAppUpgrade.ApkInfo item : data.list) {
                            if (force || item.apkForce != 0) {
                                force = true;
                            }
                            if (item.specVersion > maxVersion) {
                                maxVersion = item.specVersion;
                                info = item;
                            }
                        }
                    }
                    if (info != null) {
                        // The combined force flag is stored on the chosen entry for promptUpgrade
                        // to read.
                        info.isForce = force;
                        SharedPreferences pre = context.getSharedPreferences("apk_has_new_version", Context.MODE_PRIVATE);
                        // The flag is only ever set to true here, never cleared.
                        pre.edit().putBoolean("apk_has_new_version", true).apply();
                        promptUpgrade(context, info);
                    } else {
                        // A null or empty list, or one with no positive specVersion, counts as
                        // already up to date.
                        ToastUtil.showToast(context, context.getString(R.string.version_newest));
                    }
                    // Cleared after the dialog is shown, so a new check can start while the prompt
                    // is still open.
                    checking = false;
                    Intent localIntent = new Intent(ACTION_LOCAL_UPGRADE_NEW);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                }

                @Override
                public void onFailure(String state, String msg) {
                    // state is "-1" for a transport failure, "-2" for a parse failure, or the
                    // server's error code.
                    ToastUtil.showToast(context, context.getString(R.string.upgrade_check_failed) + " " + state);
                    checking = false;
                }
            });
        }
    }

    /**
     * Only the quit buttons of the forced dialogs use this; with none set, quit just dismisses.
     */
    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    private void promptUpgrade(Context context, final CheckAppUpgrade.ApkInfo info) {
        File apk = new File(UpgradeUtil.getApkPath(context, info));
        // A file on disk counts as ready only if the server sent an MD5 and it matches the file's
        // MD5, ignoring case; a missing or mismatched file leads to the download path.
        if (apk.exists() && info.md5 != null && info.md5.equalsIgnoreCase(Md5Util.getMD5(apk))) {
            if (info.isForce) {
                showForceInstallDialog(context, info);
            } else {
                showInstallDialog(context, info);
            }
        } else {
            // A download already in progress for this entry gets only a toast, so a second
            // download isn't offered.
            if (UpgradeUtil.isApkDownloading(context, info)) {
                ToastUtil.showToast(context, context.getString(R.string.wait_downloading));
            } else {
                if (info.isForce) {
                    showForcedUpgradeDialog(context, info);
                } else {
                    showOptionalUpgradeDialog(context, info);
                }
            }
        }
    }

    private void showInstallDialog(final Context context, final CheckAppUpgrade.ApkInfo info) {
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
                        // The path is rebuilt at click time from the same entry, so it is the file
                        // that passed the MD5 check.
                        ApkUtil.install(context, new File(UpgradeUtil.getApkPath(context, info)));
                    }
                })
                .create().show();
    }

    private void showForceInstallDialog(final Context context, final CheckAppUpgrade.ApkInfo info) {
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
                        ApkUtil.install(context, new File(UpgradeUtil.getApkPath(context, info)));
                    }
                })
                .create();
        // Not cancelable, so for a forced update the user can only install or quit.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showOptionalUpgradeDialog(final Context context, final CheckAppUpgrade.ApkInfo info) {
        // The server's comments text is shown as the sub-message.
        new TimaMsgDialog.Builder(context)
                .setMsg(R.string.upgrade_title)
                .setSubMsg(info.comments)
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
                        // Whatever is at the APK path is deleted first; this dialog is reached
                        // only when that file was missing or failed the MD5 check.
                        UpgradeUtil.deleteApk(context, info);
                        new UpgradeForceDownload(context).showDownloadDialog(info);
                    }
                })
                .create().show();
    }

    private void showForcedUpgradeDialog(final Context context, final CheckAppUpgrade.ApkInfo info) {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(context)
                .setMsg(R.string.upgrade_title)
                .setSubMsg(info.comments)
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
                        UpgradeUtil.deleteApk(context, info);
                        new UpgradeForceDownload(context).showDownloadDialog(info);
                    }
                })
                .create();
        // Like the optional dialog, except it can't be dismissed and its negative button quits
        // through upgradeListener.
        dialog.setCancelable(false);
        dialog.show();
    }
}
