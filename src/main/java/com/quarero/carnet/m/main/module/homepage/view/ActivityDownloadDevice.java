/*
 * Scans a QR code through CaptureActivity and turns the result into either a plugin APK download
 * or a page loaded in a WebView, whose script can in turn ask for a download. onCreate starts the
 * scan with the "type" extra, and onActivityResult filters the scanned text before passing it to
 * handleScanResult. That method picks one of three formats, checks the host with isOwnHost and
 * calls startDownload. startDownload shows a progress dialog and runs downloadApk, whose listener
 * updates the shared dialog and progress fields on the UI thread and hands the finished file to
 * ApkUtil.install.
 */
package com.quarero.carnet.m.main.module.homepage.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarero.carnet.base.config.AppConfig;
import com.quarero.carnet.m.main.util.ApkUtil;
import com.quarero.carnet.base.util.FileUtils2;
import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.main.app.main.function.zxing.CaptureActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.download.FileDownloader;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.module.homepage.utils.PluginUtils;
import com.quarero.carnet.widget.CommonDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDownloadDevice extends Activity {
    private Context context;
    /**
     * Request code that matches the CaptureActivity result in onActivityResult.
     */
    private final int SCAN_REQUEST_CODE = 16;
    /**
     * Set by downloadApk; the cancel button reads it to stop a running transfer.
     */
    private FileDownloader downloader;
    private CommonDialog dialog;
    /**
     * Bound again from each new dialog's layout in startDownload, and the progress callbacks write
     * to whichever views are current.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    private WebView webView;

    /**
     * Set in onCreate to AppConfig.basePath plus "upgrade/"; downloadApk appends the file name and
     * ".apk".
     */
    private String downloadDir;

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // The view is not added to any layout here; it only runs the scanned page so that its
        // script can call back into Java.
        webView = new WebView(context);
        webView.setWebViewClient(new DeviceWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered under the name "android", so the page calls android.qrcodeInfo(json).
        QrCodeJsInterface qrCodeJsInterface = new QrCodeJsInterface();
        //该方法可让javascript生成全局性对象"android"
        webView.addJavascriptInterface(qrCodeJsInterface, "android");
    }

    /**
     * The type is passed on unchanged, and the answer returns through onActivityResult under
     * SCAN_REQUEST_CODE.
     */
    private void startScan(int type) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("type", type);
        this.startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    private void handleScanResult(String result) {
        if (result.indexOf("url=") > 0) {//设备扫码回调数据包含下载下载地址
            int lastIndex =
                    result.lastIndexOf("url=");
            String pluginDownloadUrl =
                    result.substring(lastIndex + "url=".length());
            // replace drops every "main_" in the URL, not just a leading one.
            pluginDownloadUrl = pluginDownloadUrl.replace("main_", "");
            if (!isOwnHost(pluginDownloadUrl)) {
                showUnsupportedDialog();
                return;
            }
            // Takes the text between the last "/" and the last ".", so "m.plugin.nav.apk" gives
            // "com.quarero.carnet.m.plugin.nav"; the URL needs a "." after its last "/".
            String pluginPkgName = "com.quarero.carnet." + pluginDownloadUrl.substring(pluginDownloadUrl
                    .lastIndexOf("/") + 1, pluginDownloadUrl.lastIndexOf("."));
            String appName = PluginUtils.resolveAppName(context, pluginPkgName);
            LogUtils.i("onScanOk pluginDownloadUrl=" + pluginDownloadUrl);
            LogUtils.i("onScanOk appName=" + appName);
            startDownload(pluginDownloadUrl, appName);
        } else if (result.endsWith(".html")) {
            if (!isOwnHost(result)) {
                showUnsupportedDialog();
                return;
            }
            String qrcodeUrl = result + "?id=1";
            LogUtils.i("onScanOk url =" + qrcodeUrl);
            webView.loadUrl(qrcodeUrl);
        } else {
            int lastIndex = result.lastIndexOf("u=");
            String downloadUrlName = result.substring(lastIndex + "u=".length());
            String pluginDownloadUrl = "http://downloads.example/" + downloadUrlName + ".apk";
            // Here resolveAppName gets the bare name, not a prefixed package name as in the first
            // branch.
            String appName = PluginUtils.resolveAppName(context, downloadUrlName);
            LogUtils.i("onScanOk pluginDownloadUrl=" + pluginDownloadUrl);
            LogUtils.i("onScanOk appName=" + appName);
            startDownload(pluginDownloadUrl, appName);
        }


    }

    /**
     * 地址是否在应用自己的服务器上
     */
    private static boolean isOwnHost(String url) {
        // Compares only hosts, without case, and ignores scheme, port and path. A URL with no host
        // gives null, which never matches, so the result is false.
        TimaConfig.Hosts hosts = TimaConfig.hosts();
        String host = Uri.parse(url).getHost();
        for (String own : new String[]{hosts.HOST_DOMAIN_MG, hosts.HOST_DOMAIN_MG2, hosts.HOST_DOMAIN_TG2, hosts.HOST_PAY,
                hosts.HOST_SERVICE, hosts.HOST_COMMUNITY, hosts.HOST_QY, hosts.HOST_HTML, hosts.HOST_VG, "http://downloads.example/"}) {
            if (Uri.parse(own).getHost().equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call builds a new dialog and replaces the fields; filename is both the title prefix and
     * the base name of the saved file.
     */
    private void startDownload(String downloadUrl, String filename) {
        LogUtils.d("download downloadUrl:" + downloadUrl + " filename:" + filename);
        dialog = new CommonDialog(context);
        dialog.setContentLayout(R.layout.dialog_download_device);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
        progressText = (TextView) dialog.findViewById(R.id.tvProgress);
        progressBar.setProgress(0);
        progressText.setText("0%");
        String title = filename + "下载";
        dialog.setTitle(title);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops the transfer if one exists, then always closes the activity.
                dialog.dismiss();
                if (downloader != null)
                    downloader.stop();
                finish();
            }
        });
        dialog.setNeutralButton(null, null);
        dialog.setPositiveButton(null, null);
        dialog.show();
        // The download starts only after the dialog is shown, so the progress views exist when
        // callbacks arrive.
        downloadApk(downloadUrl, filename);
    }

    /**
     * 显示不支持的提示弹窗
     */
    private void showUnsupportedDialog() {
        CommonDialog dialog = new CommonDialog(context);
        // Closing this alert also closes the activity.
        dialog.setAlert("信息提示", "云驰扫一扫不支持识别其他二维码/条形码", "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("FgSelectDevice scan requestCode=" + requestCode + " resultCode=" + resultCode);
        // Only scan results are handled here. Any result code other than RESULT_OK closes the
        // activity. RESULT_OK with no extras or no SCAN_RESULT leaves it open with nothing shown.
        if (SCAN_REQUEST_CODE == requestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String result = bundle.getString("SCAN_RESULT");
                        if (result != null) {
                            LogUtils.i("scan Result=" + result);
                            // Anything that contains neither "m.plugin." nor ".html" gets the
                            // unsupported-code alert.
                            if (result.contains("main_m.plugin.")
                                    || result.contains("m.plugin.")
                                    || result.contains(".html")) {
                                handleScanResult(result);
                            } else {
                                showUnsupportedDialog();
                            }
                        } else {
                            LogUtils.w("scan Result=null");
                        }
                    }
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        initWebView();
        // The directory is created before any download can write into it.
        downloadDir = AppConfig.basePath + "upgrade/";
        FileUtils2.createDir(downloadDir);
        // -1 means the caller gave no type, so the activity closes at once.
        int type = getIntent().getIntExtra("type", -1);
        if (type != -1) {
            startScan(type);
        } else {
            finish();
        }
    }

    /**
     * JavascriptInterface定义
     */
    class QrCodeJsInterface {
        @JavascriptInterface
        public void qrcodeInfo(String json) {
            LogUtils.i("webview1 =" + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                final String url = jsonObject.optString("url");
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show(context, "插件已安装");
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startDownload(url, url.substring(url.lastIndexOf("/"), url.lastIndexOf(".apk")));
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class DeviceWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String
                url) {
            // Always returns true, so the WebView never follows a link by itself; only links to
            // own hosts are loaded again, and the rest are dropped.
            if (isOwnHost(url)) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * 下载插件
     *
     * @param url      下载地址
     * @param filename 文件名
     */
    private void downloadApk(String url, String filename) {
        // The saved path is downloadDir + filename + ".apk", for example "<base>upgrade/nav.apk".
        final String apkPath = downloadDir + filename + ".apk";
        downloader = new FileDownloader();
        downloader.download(url, new File(apkPath), new FileDownloader.DownloadListener() {
            @Override
            public void onStart() {
                LogUtils.d("download onStart");
            }

            @Override
            public void onProgress(final long current, final long total) {
                LogUtils.d("download onProgress current:" + current + " total:" + total);
                // Multiplies in long before the cast; total must be positive. Example: 512 of 2048
                // bytes gives 25.
                final int percent = (int) (current * 100 / total);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(percent);
                        progressText.setText(percent + "%");
                    }
                });
            }

            @Override
            public void onError(final String errorMessage) {
                LogUtils.d("download onError: " + errorMessage);
                // The partial file is removed. The dialog closes but the activity stays open for
                // the toast.
                FileUtils2.deleteFile(apkPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtil.show(getApplicationContext(), "下载失败，错误信息：" + errorMessage);
                    }
                });
            }

            @Override
            public void onSuccess(String filename, File file) {
                LogUtils.d("download onSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                // Install is called on the callback's thread right after the dismissal is posted,
                // without waiting for it.
                ApkUtil.install(context, file);
            }

            @Override
            public void onStop() {
                LogUtils.d("download onStop");
                // Stopping the download closes the activity on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
        downloader.start();
    }
}
