/*
 * Downloads an upgrade APK while a progress dialog that can't be cancelled is shown, then checks
 * the file's MD5 before installing it. showDownloadDialog shows the dialog and starts the
 * download, and it is the only way in. With no network it closes the dialog at once and shows a
 * toast. Otherwise a Downloader writes to the path from UpgradeUtil, and its listener callbacks
 * post every dialog and toast change through the handler.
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

import java.io.File;

public class UpgradeForceDownload {

    private Context context;
    /**
     * Built with no looper argument, so it binds to the looper of the thread that creates this
     * object. That thread needs a looper, and it is where the dialog updates will run.
     */
    private Handler handler = new Handler();
    /**
     * Set by showDownloadDialog. The progress callback uses it without a null check, and
     * startDownload is reached only after it is set.
     */
    private TimaProgressDialog progressDialog;

    public UpgradeForceDownload(Context context) {
        this.context = context;
    }

    public void showDownloadDialog(final CheckAppUpgrade.ApkInfo apk) {
        progressDialog = new TimaProgressDialog(context);
        progressDialog.setMsg(R.string.download_title);
        progressDialog.setProgress(0);
        // The user can't dismiss it; only the no-network, error and success paths below close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        startDownload(context, apk);
    }

    private void startDownload(final Context context, final CheckAppUpgrade.ApkInfo apk) {
        // Nothing is downloaded here: the dialog just shown is closed and a toast explains why.
        if (!UpgradeUtil.isNetworkConnected(context)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            ToastUtil.showToast(context, R.string.network_not_used);
            return;
        }

        File folder = new File(UpgradeConfig.UPGRADE_SAVE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        DownloadItem item = new DownloadItem();
        item.remote = apk.downloadUrl;
        // The success callback reads the finished file back from this same item.local.
        item.local = UpgradeUtil.getApkPath(context, apk);

        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(new Downloader.DownloaderListener() {
            @Override
            public void onStart(Downloader downloader) {
                Log.d("UpgradeForceDownload", "onStart");
            }

            @Override
            public void onProgress(Downloader downloader) {
                Log.d("UpgradeForceDownload", "onProgress total: " + downloader.item.size + " current: " + downloader.item.current);

                // Bytes so far as a whole percent, with 100L keeping the product in long
                // arithmetic. Example: current 3,000,000 of size 12,000,000 gives 300,000,000 /
                // 12,000,000 = 25.
                final int percent = (int) (downloader.item.current * 100L / downloader.item.size);

                // Worked out on the downloader's callback thread and applied on the handler's
                // thread; percent is final so the Runnable can capture it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(percent);
                    }
                });
            }

            @Override
            public void onError(Downloader downloader) {
                Log.e("UpgradeForceDownload", "onError msg: " + downloader.item.msg);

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
                Log.d("UpgradeForceDownload", "onSuccess local: " + downloader.item.local);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        File local = new File(downloader.item.local);
                        // Installs only when the upgrade info carries an MD5 that matches the
                        // file's. Case is ignored, so upper- and lower-case hex agree. A null md5
                        // counts as a mismatch and gets the error toast.
                        if (apk.md5 != null && apk.md5.equalsIgnoreCase(Md5Util.getMD5(local))) {
                            ApkUtil.install(context, local);
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.download_apk_error));
                        }
                    }
                });
            }

            @Override
            public void onStop(Downloader downloader) {
                Log.d("UpgradeForceDownload", "onStop ");
            }
        });

        // The listener is set before start(), so callbacks from the very first one reach it.
        downloader.start();
    }
}
