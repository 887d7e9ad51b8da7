/*
 * Downloads a new APK behind a progress dialog the user cannot cancel, then installs it.
 * showDownloadDialog shows the dialog and calls startDownload, which checks the network, makes the
 * save folder and starts a Downloader for the APK's URL. The downloader's callbacks post their UI
 * work to a Handler, so dialog updates and the install run on the thread that built this object.
 * Success installs only when the file's MD5 matches the server's, and both success and error close
 * the dialog. UpgradePresenter makes one instance per download.
 */
package com.quarero.lib.apkupgrade;

import android.content.Context;
import android.os.Handler;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaProgressDialog;
import com.quarero.carnet.util.Md5Util;
import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;
import com.quarero.lib.apkupgrade.utils.ApkUtil;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.app.main.sns.dao.network.downloader.DownloadItem;
import com.quarero.lib.apkupgrade.utils.download.Downloader;
import com.quarero.lib.main.common.R;

import java.io.File;

public class UpgradeForceDownload {

    private static final String TAG = "UpgradeForceDownload";
    private Context context;
    private TimaProgressDialog progressDialog;
    /**
     * Bound to the looper of the thread that creates this object, so that thread needs one; all UI
     * work from the callbacks goes through it.
     */
    private Handler handler = new Handler();

    public UpgradeForceDownload(Context context)
    {
        this.context = context;
    }

    private void startDownload(final Context context, final CheckAppUpgrade.ApkInfo m) {


        // The dialog is already showing when this runs, so the no-network exit closes it before
        // the toast.
        if (UpgradeUtil.isNetworkConnected(context) == false) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastUtils.showToast(context, R.string.setting_no_network);
            return;
        }

        // The save folder is made before the download so the target path can be written.
        File pathFile = new File(UpgradeConfig.UPGRADE_SAVE_PATH);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        DownloadItem downloadItem = new DownloadItem();

        downloadItem.remote = m.downloadUrl;
        // This is the path UpgradePresenter.prepareUpgrade checks, so a finished download is found
        // and offered for install on the next check.
        downloadItem.local = UpgradeUtil.getApkPath(context,m);

        Downloader downloader = new Downloader(downloadItem);
        downloader.setDownloaderListener(new Downloader.DownloaderListener() {
            @Override
            public void onStart(Downloader downloader) {
                LogUtils.d(TAG, "onStart");
            }

            @Override
            public void onProgress(Downloader downloader) {

                LogUtils.d(TAG,"onProgress total: "+downloader.item.size+" current: "+downloader.item.current);

                // 100L makes the product a long before dividing; e.g. 3,000,000 of 12,000,000
                // bytes gives 300,000,000 / 12,000,000 = 25 percent.
                final int progress = (int) (downloader.item.current*100L/downloader.item.size);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onSuccess(final Downloader downloader)
            {
                LogUtils.d(TAG, "onSuccess local: "+ downloader.item.local);
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        File localFile = new File(downloader.item.local);

                        // Installs only when the server sent an MD5 and it matches the file's,
                        // ignoring case; a null MD5 is reported as a failed download.
                        if ((m.md5 != null && m.md5.equalsIgnoreCase(Md5Util.getMD5(localFile))))
                        {
                            ApkUtil.install(context, localFile);
                        } else
                        {
                            ToastUtils.showToast(context, context.getString(R.string.download_apk_error));
                        }
                    }
                });
            }

            @Override
            public void onError(Downloader downloader)
            {
                LogUtils.e(TAG,"onError msg: "+ downloader.item.msg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        ToastUtils.showToast(context,context.getString(R.string.download_failed));
                    }
                });
            }

            @Override
            public void onStop(Downloader downloader) {
                LogUtils.d(TAG, "onStop ");
            }
        });

        downloader.start();
    }

    public void showDownloadDialog(CheckAppUpgrade.ApkInfo m)
    {
        // Each call makes a fresh dialog. It is not cancelable, so only the success, error and
        // no-network paths close it.
        progressDialog = new TimaProgressDialog(context);
        progressDialog.setMsg(R.string.download_title);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The download starts after show() because startDownload's no-network path dismisses that
        // dialog.
        startDownload(context,m);

    }

}
