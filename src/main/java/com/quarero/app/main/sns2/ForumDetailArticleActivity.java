/*
 * Shows one forum article as a web page, built from the configured article H5 prefix plus the
 * forum id, with a title bar and an interaction bar bound to the post's details. onCreate builds
 * the URL and views and sets up the WebView, then loadForumDetail fetches the details. The URL is
 * loaded only once the details arrive, and a failed fetch closes the page. onPageFinished shows
 * the WebView only while showWebOnFinish is true. A main-frame load error clears that flag, so the
 * error layout stays up until the refresh button sets it again and reloads.
 */
package com.quarero.app.main.sns2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.view.InteractExpandTool;
import com.quarero.app.main.sns2.view.InteractViewTool;
import com.quarero.app.main.sns2.view.TitleViewTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

public class ForumDetailArticleActivity extends BaseActivity implements InteractViewListener {
    private static final String TAG = "ArticleActivity";
    private static final String KEY_DATA = "keyData";
    public TitleViewTool titleViewTool;
    private InteractViewTool interactViewTool;
    public String mUrl;
    private long forumId;
    private  View rootView;

    private RelativeLayout errorLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private InteractExpandTool expandTool;
    private TextView refreshButton;
    /**
     * Cleared by either onReceivedError when a load fails and set again by the refresh button.
     * onPageFinished reads it to choose between showing the page and keeping it hidden.
     */
    private boolean showWebOnFinish=true;
    private void loadForumDetail() {
        showLoadingDialog();
        // The article URL is loaded only after the details succeed, so a failed fetch never shows
        // the page; the activity finishes instead.
        ApiManager.getInstance().forumDetails(forumId, new ApiCallback<Forum1DataBean>(mContext) {
            @Override
            public void onSuccess(Forum1DataBean rs) {
                if (rs != null) {
                    interactViewTool.bindData(rs);
                    webView.loadUrl(mUrl);

                    titleViewTool.bindTitle(rs);
                    // The details bean is kept as the root view's tag.
                    rootView.setTag(rs);
                    webView.requestLayout();
                }
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                ForumDetailArticleActivity.this.finish();
            }

            @Override
            public void onStop() {
                super.onStop();
                hideLoadingDialog();
            }
        });
    }

    private void setupWebView() {
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings=webView.getSettings();
        // JavaScript is enabled so the article page can run its scripts. Its alerts and confirms
        // are routed through MyWebChromeClient.
        webSettings.setJavaScriptEnabled(true);
    }


    public static void startActivity(Context mContext, long forumId) {
        Intent intent = new Intent();
        intent.setClass(mContext, ForumDetailArticleActivity.class);
        intent.putExtra(KEY_DATA, forumId);
        mContext.startActivity(intent);
    }


    public void clickBack(View view) {
        finish();
    }

    @Override
    public void interactHideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void interactShowLoading() {
        showLoadingDialog();
    }

    /**
     * Chrome client that answers geolocation prompts, shows JS alerts and confirms as native
     * dialogs, and drives the progress bar.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Allows location for this origin on this request; the final false means the choice is
            // not retained.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true means the app shows the dialog itself, so the page's script waits
            // until result.confirm is called. Making the dialog non-cancelable leaves the button
            // as the only way out, so the result is always resolved.
            AlertDialog.Builder b = new AlertDialog.Builder(ForumDetailArticleActivity.this.mContext);
            b.setTitle("Alert");
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            b.setCancelable(false);
            b.create();
            b.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Same pattern as onJsAlert, with the cancel button mapped to result.cancel so the
            // script receives a negative answer.
            AlertDialog.Builder b = new AlertDialog.Builder(ForumDetailArticleActivity.this.mContext);
            b.setTitle("confirm");
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            b.setCancelable(false);
            b.create();
            b.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //Make the bar disappear after URL is loaded
            super.onProgressChanged(view, newProgress);
            // Shows the bar on every progress update and hides it at 100. For example, 40 shows
            // the bar at 40 and 100 removes it.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }


    /**
     * Web client that toggles the progress bar, switches between the page and the error layout,
     * cancels loads with certificate errors, and stops the WebView from following links itself.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // The visibility change and the expandTool hookup, with the value 1000, are posted to
            // the UI thread.
            if(showWebOnFinish) {
                ForumDetailArticleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                        expandTool.setOnGlobalLayoutListener(webView, 1000);
                    }
                });
            }
            else
                webView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            showWebOnFinish=false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors on subresources such as images or scripts are ignored; only a failed main
            // document switches to the error layout.
            if (!request.isForMainFrame()) {
                return;
            }
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            showWebOnFinish=false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtils.e("ArticleActivity", "onReceivedSslError error: " + error);
            // cancel() stops the load when the certificate check fails, so such a page is not
            // shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d( "ArticleActivity","shouldOverrideUrlLoading url: " + url);
            // Returning true tells the WebView not to load the URL itself, so tapped links are
            // only logged and the article stays on screen.
            return true;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_forum_detail_artical);
        rootView=findViewById(R.id.rootView);
        forumId = getIntent().getLongExtra(KEY_DATA, 0);
        // The URL is the configured prefix with the numeric id appended; for id 42 the string ends
        // in 42.
        mUrl = TimaConfig.getInstance().getArticleH5Prefix() + forumId;
        titleViewTool=new TitleViewTool(mContext,rootView,this,true,false);
        // eventOn here is paired with eventOff in onDestroy.
        titleViewTool.eventOn();
        interactViewTool=new InteractViewTool(mContext,this,findViewById(R.id.interactGroup));

        errorLayout=findViewById(R.id.rl404);
        refreshButton=findViewById(R.id.tvRefresh);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressbar);

        setupWebView();
        // Refresh sets the flag back before reloading, so the next onPageFinished shows the page
        // again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWebOnFinish=true;
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });
        // expandTool is created before loadForumDetail starts any page load, so it exists by the
        // time onPageFinished uses it.
        expandTool=new InteractExpandTool(mContext,findViewById(R.id.rootView));
        loadForumDetail();
    }

    @Override
    public void onDestroy() {
        titleViewTool.eventOff();
        super.onDestroy();
    }

}
