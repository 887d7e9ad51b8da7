/*
 * Downloads an upgrade APK behind a progress dialog the user cannot cancel, then installs it only
 * when its MD5 matches the one in the upgrade info. showDownloadDialog shows the dialog and starts
 * the download straight away. Progress, error and success changes from the downloader's callbacks
 * are posted through a Handler bound to the looper of the thread that built this object. The
 * dialog closes on no network, on error and on success, and a missing or mismatched checksum ends
 * in a toast instead of an install.
 */
package com.quarero.lib.apkupgrade;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quarero.carnet.m.main.lib.common.dialog.TimaProgressDialog;
import com.quarero.carnet.util.Md5Util;
import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;
import com.quarero.lib.apkupgrade.utils.ApkUtil;
import com.quarero.lib.apkupgrade.utils.ToastUtil;
import com.quarero.lib.apkupgrade.utils.download.DownloadItem;
import com.quarero.lib.apkupgrade.utils.download.Downloader;
import com.quarero.lib.main.common.R;

import java.io.File;

public class UpgradeForceDownload {

    private final static String logTag = "UpgradeForceDownload";
    private Context context;
    private TimaProgressDialog progressDialog;

    /**
     * new Handler() with no looper argument binds to the creating thread's looper. The object must
     * therefore be built on a thread that has a looper, normally the main thread.
     */
    private Handler handler = new Handler();

    public UpgradeForceDownload(Context context) {
        this.context = context;
    }

    public void showDownloadDialog(final CheckAppUpgrade.ApkInfo info) {
        progressDialog = new TimaProgressDialog(context);
        progressDialog.setMsg(R.string.download_title);
        progressDialog.setProgress(0);
        // Because the dialog cannot be cancelled, it goes away only through the dismiss calls in
        // startDownload and its callbacks.
        progressDialog.setCancelable(false);
        progressDialog.show();

        startDownload(context, info);
    }

    private void startDownload(final Context context, final CheckAppUpgrade.ApkInfo info) {
        // With no network, the dialog is closed at once, a toast is shown, and no download is
        // started.
        if (!UpgradeUtil.isNetworkConnected(context)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastUtil.showToast(context, R.string.network_not_used);
            return;
        }

        // 判断目录
        File saveDir = new File(UpgradeConfig.UPGRADE_SAVE_PATH);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        DownloadItem item = new DownloadItem();
        item.remote = info.downloadUrl;
        item.local = UpgradeUtil.getApkPath(context, info);

        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(new Downloader.DownloaderListener() {

            @Override
            public void onStart(Downloader downloader) {
                Log.d(logTag, "onStart");
            }

            @Override
            public void onProgress(Downloader downloader) {
                Log.d(logTag, "onProgress total: " + downloader.item.size + " current: " + downloader.item.current);
                // This turns bytes into a percentage. With size 2,000,000 and current 500,000 it
                // gives 500,000 * 100 / 2,000,000 = 25, and the 100L keeps the product in long
                // arithmetic so large files do not overflow an int.
                final int progress = (int) (downloader.item.current * 100L / downloader.item.size);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onError(Downloader downloader) {
                Log.e(logTag, "onError msg: " + downloader.item.msg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showToast(context, context.getString(R.string.download_failed));
                    }
                });
            }

            @Override
            public void onSuccess(final Downloader downloader) {
                Log.d(logTag, "onSuccess local: " + downloader.item.local);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        File newFile = new File(downloader.item.local);
                        // A null md5 in the info counts as a mismatch, so the file is never
                        // installed without a checksum to compare against. The comparison ignores
                        // the case of the hex letters.
                        if (info.md5 != null && info.md5.equalsIgnoreCase(Md5Util.getMD5(newFile))) {
                            ApkUtil.install(context, newFile);
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.download_apk_error));
                        }
                    }
                });
            }

            @Override
            public void onStop(Downloader downloader) {
                Log.d(logTag, "onStop ");
            }
        });
        downloader.start();
    }
}
