/*
 * Hosts one web page and links it to native code. onCreate wires up the settings, the clients that
 * drive the progress bar, the title and the failure view, and the JsOperation bridge, whose
 * callbacks answer the page by calling named JavaScript functions through callPage. It also sets
 * up the long-press image menu, then loads the url. The failed flag is state shared by showFailed,
 * onPageFinished and the refresh button: once it is set, a finished load keeps the web view hidden
 * until refresh clears it. Back walks the page history first and only then finishes the activity.
 */
package com.quarero.carnet.m.main.app.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quarero.app.main.web.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.mobile.main.app.web.WebPopupWindow;
import com.quarero.pay.PayResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The web page of route "h5/main?url=...": shows the page of the "url" extra with the
 * JavaScript bridge JsOperation as "android", a progress bar and a failure view with a refresh
 * button. A long press on an image offers to save it to the pictures folder or to view it alone.
 */
public class ActivityWeb extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private View failView;
    private TextView titleView;
    private boolean failed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.wv);
        progressBar = findViewById(R.id.pbar);
        failView = findViewById(R.id.ivBlank);
        titleView = findViewById(R.id.tv_title_text);
        findViewById(R.id.tvRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the reload so that onPageFinished shows the web view
                // again if the new load succeeds. A reload that fails sets the flag again through
                // onReceivedError.
                failed = false;
                failView.setVisibility(View.GONE);
                webView.reload();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Runs after failed loads as well, so the failed flag, not the load itself,
                // decides whether the web view is shown.
                webView.setVisibility(failed ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from subresources such as images are ignored; only a failure of the main
                // page shows the failure view.
                if (request.isForMainFrame()) {
                    showFailed();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        // Each callback answers the page by calling one of its functions: getParam,
        // finishedWXPayWithPrepayId, encryptHandler or dataInfoHandler.
        webView.addJavascriptInterface(new JsOperation(this, new JsOperation.WebListener() {
            @Override
            public void onGetParam(String param) {
                callPage("getParam", param);
            }

            @Override
            public void onPayReturn(String prePayId, PayResult payResult) {
                // The codes come from the mapping in JsOperation's receiver: 1 means success, 0
                // means cancelled, and any other code means failure.
                Toast.makeText(ActivityWeb.this, payResult.code == 1 ? "支付成功"
                        : payResult.code == 0 ? "用户取消支付" : "支付失败", Toast.LENGTH_LONG).show();
                callPage("finishedWXPayWithPrepayId", prePayId);
            }

            @Override
            public void onEncryptOK(String token) {
                callPage("encryptHandler", token);
            }

            @Override
            public void onDataInfoOK(String infoStr) {
                callPage("dataInfoHandler", infoStr);
            }

            @Override
            public void onGetTitle(final String title) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(title);
                    }
                });
            }
        }), "android");
        // Only a long press on an image is consumed. Other long presses return false, so the
        // WebView still handles them itself.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hit = webView.getHitTestResult();
                if (hit == null || hit.getType() != WebView.HitTestResult.IMAGE_TYPE) {
                    return false;
                }
                showImageMenu(hit.getExtra());
                return true;
            }
        });

        // A missing or empty url shows the failure view without loading anything.
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            showFailed();
        } else {
            webView.loadUrl(url);
        }
    }

    private void showFailed() {
        // onPageFinished still fires for the failed load, and setting this flag keeps it from
        // showing the web view again.
        failed = true;
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    /**
     * Calls the page's function with one string argument, on the UI thread (bridge calls come on
     * the page's thread).
     */
    private void callPage(final String function, final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote turns the value into a quoted and escaped JavaScript string
                // literal, so quotes or line breaks in it cannot break the call. For example, the
                // value a"b gives javascript:encryptHandler("a\"b"). A null value becomes the text
                // "null" through String.valueOf.
                webView.loadUrl("javascript:" + function + "(" + org.json.JSONObject.quote(String.valueOf(value)) + ")");
            }
        });
    }

    private void showImageMenu(final String imageUrl) {
        // The popup is as wide as the web view and a quarter of its height.
        final WebPopupWindow popup = new WebPopupWindow(this, 5, webView.getWidth(), webView.getHeight() / 4);
        popup.findChildView(R.id.item_longclicked_saveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                saveImage(imageUrl);
            }
        });
        popup.findChildView(R.id.item_longclicked_viewImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                try {
                    // Opens the image URL on its own in a new page of the same route. The URL is
                    // encoded so that its own query characters stay inside the url parameter.
                    Small.openUri("h5/main?url=" + URLEncoder.encode(imageUrl, "utf-8"), ActivityWeb.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popup.showAtLocation(webView, android.view.Gravity.BOTTOM, 0, 0);
    }

    /**
     * Downloads the image on a worker thread into the pictures folder and tells the outcome.
     */
    void saveImage(final String imageUrl) {
        new Thread() {
            @Override
            public void run() {
                String name = fileNameOf(imageUrl);
                // The file is saved in the public pictures folder under the name from fileNameOf,
                // and FileOutputStream overwrites any file that already has that name.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
                boolean ok = false;
                try (InputStream in = new URL(imageUrl).openStream()) {
                    // Folders are created only after the download stream has opened, so a URL that
                    // cannot be reached leaves the disk untouched.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // ok becomes true only after the whole body is written and the output is
                    // closed. Any exception on the way, whether in opening, reading or writing,
                    // reports failure.
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String message = ok ? "图片已保存到" + file.getAbsolutePath() : "图片保存失败";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityWeb.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }

    private static String fileNameOf(String url) {
        // Takes the last path segment of the URL, which leaves out its query. For example,
        // "a/b.png?x=1" gives "b.png". When no usable name is found, the fallback is the current
        // time in milliseconds plus ".jpg".
        String name = android.net.Uri.parse(url).getLastPathSegment();
        if (name != null) {
            // Keeps only the final name part. Together with the check below, which refuses "." and
            // "..", this keeps the saved file directly in the pictures folder.
            name = new File(name).getName();
        }
        return TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)
                ? System.currentTimeMillis() + ".jpg" : name;
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The bridge opens login (444) and the VIP page (555); coming back, the page is loaded again
     * so that it sees the new state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page reloads whatever the result code was, so a cancelled login also reloads it.
        if (requestCode == 444 || requestCode == 555) {
            webView.reload();
        }
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
