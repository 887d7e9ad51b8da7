/*
 * Downloads an APK upgrade behind a progress dialog, checks its MD5 against the server's value,
 * then offers to install it. showDownloadDialog starts the flow, and DownloadUtil reports progress
 * and the outcome asynchronously. Each report is posted to mHandler, so dialogs and toasts run on
 * the thread that built this object. Every path ends in one CallBack call: onStop when the caller
 * should halt, onContinue when it should go on. progressDialog is created in showDownloadDialog
 * and shared with the download listener, so download must only run after it exists.
 */
package com.quarero.carnet.m.main.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.lib.apkupgrade.bean.CheckAppUpgrade;
import com.quarero.carnet.m.main.util.ApkUtil;

import java.io.File;
import java.io.IOException;

//弹窗提示后再下载
public class UpgradeForceDownload {
    private Context mContext;
    private static final String TAG = "UpgradeForceDownload";
    private AppProgressDialog progressDialog;
    /**
     * Computed once when the class loads. The finished file is looked up here under the name
     * DownloadUtil takes from the URL.
     */
    public static final String APP_UPGRADE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/upgrade/";
    /**
     * Uses the looper of the constructing thread, so this object must be built on a thread with a
     * looper, normally the main one.
     */
    private Handler mHandler = new Handler();
    private CallBack callBack;
    public UpgradeForceDownload(Context mContext,CallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    private void download(final Context context, final CheckAppUpgrade.ApkInfo info) {
        DownloadUtil.get().downloadAsync(info.downloadUrl, APP_UPGRADE_DIR, new DownloadUtil.OnDownloadListener() {

            @Override
            public void onDownloadFailed() {
                LogUtils.e("xxx", "下载失败");
                progressDialog.dismiss();
                // Every failure path ends with a toast and onContinue, so the caller carries on as
                // if no upgrade had been offered.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                        callBack.onContinue();
                    }
                });
            }

            @Override
            public void onDownloadSuccess() {
                progressDialog.dismiss();
                LogUtils.e("xxx", "下载完成");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Must match where DownloadUtil saved the file: the upgrade directory plus
                        // the name it derives from the download URL.
                        File file = new File(APP_UPGRADE_DIR + DownloadUtil.get().getNameFromUrl(info.downloadUrl));
                        if (file.exists()) {
                            try {
                                byte[] bytes = Md5Util.readFileToByteArray(file);
                                String md5 = Md5Util.getMd5(bytes);
                                // equals is case-sensitive, so info.md5 must use the same letter
                                // case as Md5Util.getMd5. A null hash counts as a mismatch and
                                // takes the damaged-file path.
                                if (md5 != null && md5.equals(info.md5)) {
                                    showInstallAppDialog(info,file);
                                } else {
                                    Toast.makeText(mContext, "下载失败：安装文件已损坏，请稍候重新下载！", Toast.LENGTH_SHORT).show();
                                    callBack.onContinue();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "下载遇到错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                callBack.onContinue();
                            }
                        } else {
                            Toast.makeText(mContext, "下载失败：本地文件不存在", Toast.LENGTH_SHORT).show();
                            callBack.onContinue();
                        }
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                // Progress is posted because the listener can report from the download thread, and
                // the dialog must be updated on the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });
            }
        });
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // False when there is no active network at all, as well as when one exists but is not
        // connected.
        return ni != null && ni.isConnected();
    }

    /**
     * 显示安装的对话框
     */
    private void showInstallAppDialog(final CheckAppUpgrade.ApkInfo info,final File file) {
        // A forced upgrade shows exit instead of cancel on the negative button, since declining it
        // ends the app.
        String btnName = info.isForce ?  mContext.getString(R.string.dialog_btn_exit): mContext.getString(R.string.permission_btn_cancel);
        TimaMsgDialog install = new TimaMsgDialog.Builder(mContext)
                .setMsg(R.string.dialog_upgrade_title)
                .setSubMsg(R.string.upgrade_apk_ready)
                .setNegativeButton(btnName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining a forced upgrade calls onStop so the caller shuts down.
                        // Declining an optional one calls onContinue.
                        if (info.isForce) { //强制更新
                            Toast.makeText(mContext, "未安装必要更新，程序退出！", Toast.LENGTH_SHORT).show();
                            callBack.onStop();
                        } else {
                            callBack.onContinue();
                        }
                    }
                })
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ApkUtil.install(mContext, file);
                        // onStop follows the install request, so the caller halts while the system
                        // installer takes over.
                        callBack.onStop();
                    }
                })
                .create();
        install.show();
    }

    public void showDownloadDialog(CheckAppUpgrade.ApkInfo info) {
        // Without a network nothing is downloaded and the caller continues at once. Otherwise the
        // dialog must exist before download, whose listener dismisses and updates it.
        if (!isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.setting_no_network, Toast.LENGTH_SHORT).show();
            callBack.onContinue();
            return;
        }
        progressDialog = new AppProgressDialog(mContext, mContext.getString(R.string.dialog_downloading));
        progressDialog.show();
        download(mContext, info);
    }
    /**
     * onStop: the caller should halt, after a forced upgrade is declined or an install starts.
     * onContinue: proceed normally, after a failed download, a bad file or a declined optional
     * upgrade.
     */
    public interface CallBack{
        void onStop();
        void onContinue();
    }
}
