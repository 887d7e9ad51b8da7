/*
 * Checks the server for a newer APK and walks the user through installing it. CheckUpgrade fetches
 * the list and picks the entry with the highest specVersion, forced when any entry is forced. It
 * records a new-version flag, hands the entry to prepareUpgrade and broadcasts
 * ACTION_LOCAL_UPGRADE_NEW. prepareUpgrade offers an install dialog when a verified APK is already
 * saved. Otherwise it asks for storage permission and shows an upgrade dialog whose button deletes
 * any old file and starts UpgradeForceDownload. Forced dialogs cannot be cancelled, and their quit
 * button calls the listener's onAppExit.
 */
package com.quarero.lib.apkupgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.Md5Util;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;
import com.quarero.lib.apkupgrade.utils.ApkUtil;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.litepermissions.XXPermissionsNotice;
import com.quarero.lib.main.common.R;

import java.io.File;

public class UpgradePresenter {
    private static UpgradePresenter instance = null;
    private String tag = UpgradePresenter.class.getSimpleName();
    private UpgradeListener upgradeListener;
    /**
     * True while a check is running, so a second CheckUpgrade only shows a toast; the no-network
     * exit, onSuccess and onFailure all reset it.
     */
    private boolean checking = false;

    /**
     * Sent through LocalBroadcastManager after each successful check, whether or not a newer
     * version was found.
     */
    public final static String ACTION_LOCAL_UPGRADE_NEW = "action_local_upgrade_new";

    public static UpgradePresenter getInstance() {
        if (instance == null) {
            instance = new UpgradePresenter();
        }
        return instance;
    }


    private void showInstallDialog(final Context context, final CheckAppUpgrade.ApkInfo m) {

        // Cancel only closes the dialog. Install rebuilds the file from the same path
        // prepareUpgrade verified.
        Dialog dialog = new TimaMsgDialog.Builder(context)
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
                        ApkUtil.install(context, new File(UpgradeUtil.getApkPath(context,m)));
                    }
                })
                .create();

        dialog.show();

    }

    private void showForceInstallDialog(final Context context, final CheckAppUpgrade.ApkInfo m) {

        Dialog dialog = new TimaMsgDialog.Builder(context)
                .setMsg(R.string.upgrade_title)
                .setSubMsg(R.string.upgrade_apk_ready)
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Without a listener, quit only closes the dialog and the app keeps
                        // running.
                        if (upgradeListener != null) {
                            upgradeListener.onAppExit();
                        }
                    }
                })
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ApkUtil.install(context, new File(UpgradeUtil.getApkPath(context,m)));
                    }
                })
                .create();
        // Not cancelable, so the back key cannot skip a forced install; the user must press quit
        // or install.
        dialog.setCancelable(false);
        dialog.show();

    }

    private void showForceUpgradeDialog(final Context context, final CheckAppUpgrade.ApkInfo m) {

        // The sub-message is the server's release notes for the chosen entry.
        Dialog dialog = new TimaMsgDialog.Builder(context)
                .setMsg(R.string.upgrade_title)
                .setSubMsg(m.comments)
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
                        // Whatever file sits at the APK path is deleted before a fresh download,
                        // so the later MD5 check sees only the new file.
                        UpgradeUtil.deleteApk(context,m);
                        UpgradeForceDownload forceDownload = new UpgradeForceDownload(context);
                        forceDownload.showDownloadDialog(m);
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();

    }

    private void showOptionalUpgradeDialog(final Context context, final CheckAppUpgrade.ApkInfo m) {

        new TimaMsgDialog.Builder(context)
                .setMsg(R.string.upgrade_title)
                .setSubMsg(m.comments)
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
                        UpgradeUtil.deleteApk(context,m);
                        UpgradeForceDownload forceDownload = new UpgradeForceDownload(context);
                        forceDownload.showDownloadDialog(m);
                    }
                })
                .create()
                .show();

    }


    private void prepareUpgrade(final Context context, final CheckAppUpgrade.ApkInfo m) {

        File file = new File(UpgradeUtil.getApkPath(context,m));

        // A saved file counts as ready only if the server gave an MD5 and it matches, ignoring
        // case. A file that does not match goes down the download path, where the upgrade dialog
        // deletes it.
        if (file.exists() && m.md5 != null && m.md5.equalsIgnoreCase(Md5Util.getMD5(file)))
        {
            if (m.isForce) {
                showForceInstallDialog(context, m);
            }
            else
            {
                showInstallDialog(context, m);
            }
        } else {

            // Stops a second download of the same APK from starting while one is running.
            if(UpgradeUtil.isApkDownloading(context,m))
            {
                ToastUtils.showToast(context, context.getString(R.string.wait_downloading));
                return;
            }

            // Storage permission comes before the download. The interceptor explains the need
            // first, and if the permission is refused no dialog follows.
            XXPermissions.with(context)
                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                    .interceptor(new PermissionInterceptor("\"APP升级功能\"需要[存储权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                    .request(new XXPermissionsNotice(context) {
                        @Override
                        public void onGrantedSuccess(boolean success) {
                            if (success) {
                                if (m.isForce) {
                                    showForceUpgradeDialog(context, m);
                                } else {
                                    showOptionalUpgradeDialog(context, m);
                                }
                            }
                        }
                    });
        }
    }


    public void CheckUpgrade(final Context context, String enterpriseServerUrl) {

        if (checking) {
            ToastUtils.showToast(context, R.string.wait_upgrade_checking);
            return;
        }

        checking = true;

        if (UpgradeUtil.isNetworkConnected(context) == false) {
            ToastUtils.showToast(context, R.string.setting_no_network);
            checking = false;
            return;
        }

        // The endpoint path is appended directly to the server base URL.
        String url = enterpriseServerUrl + "/carNet/sc/mg/upgradeapp/checkApkUpgrade";

        UpgradeCheck.checkUpgrade(context, url, new UpgradeCheck.UpgradeCheckListener() {
            @Override
            public void onSuccess(CheckAppUpgrade upgradeData) {
                CheckAppUpgrade.ApkInfo maxVersion = null;
                int latestVersion = 0;
                boolean hasForceVersion = false;
                // With a null or empty list, maxVersion stays null and the user is told the app is
                // up to date.
                if (upgradeData != null && upgradeData.list != null && upgradeData.list.size() > 0) {
                    for (CheckAppUpgrade.ApkInfo m : upgradeData.list) {

                        // one forced entry makes the whole upgrade forced
                        if (hasForceVersion || m.apkForce != 0) {
                            hasForceVersion = true;
                        }

                        // Only strictly greater versions win, starting from 0, so entries at 0 or
                        // below are never picked and on a tie the first entry stays. E.g. 12 not
                        // forced, 15 not forced and 14 forced give maxVersion 15 with isForce
                        // true.
                        if (m.specVersion > latestVersion) {
                            maxVersion = m;
                            latestVersion = m.specVersion;
                        }
                    }
                }

                if (maxVersion != null) {
                    // prepareUpgrade and the dialogs read isForce from the chosen entry, so the
                    // forced state has to be set here.
                    maxVersion.isForce = hasForceVersion;
                    // The flag is set true whenever a newer entry exists; nothing here clears it.
                    context.getSharedPreferences("apk_has_new_version", Context.MODE_PRIVATE)
                            .edit().putBoolean("apk_has_new_version",true).apply();
                    prepareUpgrade(context, maxVersion);
                } else
                {
                    ToastUtils.showToast(context, context.getString(R.string.version_newest));
                }
                // Reset after prepareUpgrade has returned; a download started from its dialogs is
                // tracked through UpgradeUtil.isApkDownloading, not through this flag.
                checking = false;

                Intent intent = new Intent(ACTION_LOCAL_UPGRADE_NEW);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onFailure(String errCode, String errmsg) {
                // The server's error code follows the localized message, after a space.
                ToastUtils.showToast(context, context.getString(R.string.upgrade_check_failed) + " " + errCode);
                checking = false;
            }
        });
    }

    public void setUpgradeListener(UpgradeListener listener) {
        // A single slot; a new call replaces the old listener, and only the forced dialogs' quit
        // buttons use it.
        this.upgradeListener = listener;
    }
}
