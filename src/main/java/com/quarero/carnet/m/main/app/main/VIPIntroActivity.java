/*
 * Shows the VIP membership page as an embedded web page loaded from the community host, under a
 * native header whose expiry text, avatar and action button follow the login and VIP state in
 * UserManage. onCreate reads the optional "right" extra, logs the entry event, sets up the WebView
 * and loads the page. onResume then redraws the header, and reloads the page when the state
 * recorded in the button text no longer matches UserManage. The page talks back through a
 * JavaScript interface named "android", whose listener answers by calling page functions with
 * escaped string arguments. A shared showWebView flag keeps the page hidden after a load error
 * until the refresh button clears it, and the chrome client hosts at most one full-screen custom
 * view in the video container.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.view.GlideCircleTransform;
import com.quarero.carnet.m.main.app.web.JsOperation;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.pay.PayResult;
import com.umeng.analytics.MobclickAgent;

/**
 * VIP介绍
 */
public class VIPIntroActivity extends BaseActivity {
    private TextView titleView;
    private ImageView avatarView;

    private View vipInfoView;
    private TextView vipTimeView;
    private Button vipButton;

    private TimaLoadingDialog loadingDialog;
    /**
     * Stays null when the activity was started without an intent or without the "right" extra.
     * Both event reporters then log nothing, and clickVIP forwards null to VIPPayActivity.
     */
    private String rightType;//权益类型，英文字符串

    private FrameLayout videoContainer;

    private WebView webView;
    /**
     * Starts true. The main-frame error handler sets it false and only the refresh button sets it
     * back, so onPageFinished keeps a failed load hidden behind the error view.
     */
    private boolean showWebView = true;
    private View errorView;

    /**
     * Returns null for a null or empty url. Otherwise it wraps the url in a GlideUrl that sends a
     * fixed Referer header with the image request; onResume calls it only after its own emptiness
     * check.
     */
    private GlideUrl buildAvatarUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new GlideUrl(url, new LazyHeaders.Builder().addHeader("Referer", "*.vendor.example").build());
    }

    private static String toJsStringLiteral(String value) {
        // String.valueOf turns a null argument into the text null, so the page receives the string
        // 'null' rather than a JavaScript null.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // A char is at most 0xFFFF, so four hex digits always fit. A character outside the
                // Basic Multilingual Plane arrives as two surrogate chars, each escaped
                // separately, which JavaScript reads back as the same character.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    private void readRightExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            rightType = intent.getStringExtra("right");
        }
    }

    /**
     * Logs which feature sent the user to this page, keyed by rightType, and is called once from
     * onCreate. An empty or unrecognised value matches no case and logs nothing.
     */
    private void reportSourceVipEvent() {
        if (!TextUtils.isEmpty(rightType)) {
            switch (rightType) {
                case "skin": {//主题
                    MobclickAgent.onEvent(this, "setting_theme_to_vip_page");
                    break;
                }
                case "sns_video_30s": {//30s视频
                    MobclickAgent.onEvent(this, "edit_page_to_vip_page");
                    break;
                }
                case "frame_play": {//逐帧播放
                    MobclickAgent.onEvent(this, "step_forward_page_to_vip_page");
                    break;
                }
                case "multiple_playback": {//多路同步回放
                    MobclickAgent.onEvent(this, "multiple_play_page_to_vip_page");
                    break;
                }
                case "video_to_gif": {//视频转GIF
                    MobclickAgent.onEvent(this, "video_to_gif_page_to_vip_page");
                    break;
                }
                case "car_track": {//行车轨迹
                    MobclickAgent.onEvent(this, "play_local_video_footprint_page_to_vip_page");
                    break;
                }
                case "vip_line": {//vip专线
                    MobclickAgent.onEvent(this, "vip_call_service_to_vip_page");
                    break;
                }
            }
        }
    }

    /**
     * Uses the same keys as reportSourceVipEvent but logs the open-VIP event names. clickVIP calls
     * it only for a logged-in user who is not yet a VIP, after the generic open-VIP event.
     */
    private void reportDredgeVipEvent() {
        if (!TextUtils.isEmpty(rightType)) {
            switch (rightType) {
                case "skin": {//主题
                    MobclickAgent.onEvent(this, "setting_theme_dredge_vip");
                    break;
                }
                case "sns_video_30s": {//30s视频
                    MobclickAgent.onEvent(this, "edit_page_dredge_vip");
                    break;
                }
                case "frame_play": {//逐帧播放
                    MobclickAgent.onEvent(this, "step_forward_page_dredge_vip");
                    break;
                }
                case "multiple_playback": {//多路同步回放
                    MobclickAgent.onEvent(this, "multiple_play_page_dredge_vip");
                    break;
                }
                case "video_to_gif": {//视频转GIF
                    MobclickAgent.onEvent(this, "video_to_gif_page_dredge_vip");
                    break;
                }
                case "car_track": {//行车轨迹
                    MobclickAgent.onEvent(this, "play_local_video_footprint_page_dredge_vip");
                    break;
                }
                case "vip_line": {//vip专线
                    MobclickAgent.onEvent(this, "vip_call_service_click_dredge_vip");
                    break;
                }
            }
        }
    }

    private void initWebView() {
        webView.setWebChromeClient(new VipWebChromeClient());
        webView.setWebViewClient(new VipWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        // The app's private "database" directory serves as the geolocation database path set just
        // below.
        String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        // With caching off, every load fetches from the network, including the reloads from
        // onResume and from the refresh button.
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        //开启硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Registered before loadVipPage runs, so the object is visible to the page's scripts from
        // the first load. Each callback answers by loading a javascript: URL that calls a page
        // function with its argument escaped by toJsStringLiteral.
        webView.addJavascriptInterface(
                new JsOperation(this, new JsOperation.WebListener() {

                    @Override
                    public void onPayReturn(String prepayId, PayResult payResult) {
                        // Codes 1, -1 and 0 show a success, failure or cancel toast, and each
                        // hands the prepay id back to the page's finishedWXPayWithPrepayId. Any
                        // other code shows nothing and calls nothing.
                        switch (payResult.code) {
                            case 1: {
                                Toast.makeText(VIPIntroActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                                String load = "javascript:finishedWXPayWithPrepayId(" + toJsStringLiteral(prepayId) + ")";
                                webView.loadUrl(load);
                                return;
                            }
                            case -1: {
                                Toast.makeText(VIPIntroActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                                String load = "javascript:finishedWXPayWithPrepayId(" + toJsStringLiteral(prepayId) + ")";
                                webView.loadUrl(load);
                                return;
                            }
                            case 0: {
                                Toast.makeText(VIPIntroActivity.this, "用户取消支付", Toast.LENGTH_LONG).show();
                                String load = "javascript:finishedWXPayWithPrepayId(" + toJsStringLiteral(prepayId) + ")";
                                webView.loadUrl(load);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onGetParam(final String param) {
                        // runOnUiThread runs the WebView call on the main thread whichever thread
                        // invoked the listener, and runs it at once if already there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:getParam(" + toJsStringLiteral(param) + ");");
                            }
                        });
                    }

                    @Override
                    public void onGetTitle(final String title) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Lets the page set the header title, in addition to
                                // VipWebChromeClient.onReceivedTitle.
                                titleView.setText(title);
                            }
                        });
                    }

                    @Override
                    public void onEncryptOK(final String url) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:encryptHandler(" + toJsStringLiteral(url) + ");");
                            }
                        });
                    }

                    @Override
                    public void onDataInfoOK(final String url) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                LogUtils.d("onDataInfoOK:", url);
                                webView.loadUrl("javascript:dataInfoHandler(" + toJsStringLiteral(url) + ");");
                            }
                        });
                    }
                }), "android");
    }

    private void loadVipPage() {
        // The page address is the community host from TimaConfig followed by /timaapp/vip/.
        String url = TimaConfig.hosts().HOST_COMMUNITY + "/timaapp/vip/";
        LogUtils.d("VIP-H5-URL:" + url);
        webView.loadUrl(url);
    }

    /**
     * Same navigation as onBackPressed: it steps back through the page's history first, and
     * finishes only when there is no history left.
     */
    public void clickBack(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * A logged-in user goes to VIPPayActivity with the same right extra, then one event is logged:
     * renew for a VIP, or open-VIP plus the per-feature event otherwise. A logged-out user is sent
     * to the login URI instead; the header catches up in onResume on return.
     */
    public void clickVIP(View view) {
        if (UserManage.getInstance().isLogin()) {
            //去购买页面
            Intent intent = new Intent(this, VIPPayActivity.class);
            intent.putExtra("right", rightType);
            startActivity(intent);
            if (UserManage.getInstance().isVIP()) {
                //会员：会员续费
                MobclickAgent.onEvent(this, "cvip_privilege_click_renew");
            } else {
                //非会员：开通会员
                MobclickAgent.onEvent(this, "vip_privilege_click_dredge_vip");
                reportDredgeVipEvent();
            }
        } else {
            //去登录
            Small.openUri("login/main", this);
            MobclickAgent.onEvent(this, "click_go_login");
        }
    }

    /**
     * Does nothing while the activity is finishing. It also does nothing when showLoading has
     * never created the dialog.
     */
    public void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_intro);

        titleView = findViewById(R.id.tv_title_text);
        avatarView = findViewById(R.id.user_avatar);

        vipInfoView = findViewById(R.id.vip_info);
        vipTimeView = findViewById(R.id.vip_time);
        vipButton = findViewById(R.id.button_vip);

        videoContainer = findViewById(R.id.fl_web_video);

        webView = findViewById(R.id.wv);
        errorView = findViewById(R.id.rl404);
        // Resets the flag before reloading, so onPageFinished shows the page again if the retry
        // succeeds. A new failure hides it again.
        View tvRefresh = findViewById(R.id.tvRefresh);
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebView = true;
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        // rightType must be read before the source event is reported. The clients and JavaScript
        // interface must be attached before the first load so that load already uses them.
        readRightExtra();
        reportSourceVipEvent();
        initWebView();
        loadVipPage();
    }

    /**
     * The button text set at the end of the previous onResume records the state last shown. It is
     * compared with UserManage to reload the page after a login, after becoming a VIP, or when a
     * VIP's expiry text changed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (TextUtils.equals("去登录", vipButton.getText()) && UserManage.getInstance().isLogin()) {
            webView.reload();
        }
        if (TextUtils.equals("开通会员", vipButton.getText()) && UserManage.getInstance().isLogin() && UserManage.getInstance().isVIP()) {
            webView.reload();
        }

        //计算当前应显示的到期提示
        CharSequence text = vipTimeView.getText();
        // validTime is what the header should show: the formatted end date followed by 到期 for a
        // logged-in VIP, and 未登录 for everyone else. Comparing it with the shown text catches a
        // renewal that moved the end date, and also a VIP who logged out, since the old date no
        // longer equals 未登录.
        String validTime;
        if (UserManage.getInstance().isLogin() && UserManage.getInstance().isVIP()) {
            // getVipInfo is read only in this branch, where the user is both logged in and a VIP.
            validTime = TimaUtil.getVIPDate(UserManage.getInstance().getVipInfo().endTime) + "到期";
        } else {
            validTime = "未登录";
        }

        if (TextUtils.equals("会员续费", vipButton.getText()) && !TextUtils.equals(text, validTime)) {
            webView.reload();
        }

        LogUtils.d("VIP当前显示的到期提示:" + text, "VIP准确的到期提示:" + validTime);
        // Redraws the header after the reload checks, so the next onResume compares against what
        // is shown now.
        if (UserManage.getInstance().isLogin()) {
            //登录
            if (UserManage.getInstance().isVIP()) {
                //是会员
                vipTimeView.setText(validTime);
                vipInfoView.setVisibility(View.VISIBLE);
                vipButton.setText("会员续费");
                //设置头像
                String avatarUrl = UserManage.getInstance().getUserLogo();
                // With an empty avatar URL no load starts, and avatarView keeps whatever it showed
                // before.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(this)
                            .load(buildAvatarUrl(avatarUrl))
                            .transform(new GlideCircleTransform(this))
                            .placeholder(R.drawable.icon_login_star)
                            .error(R.drawable.icon_login_star)
                            .into(avatarView);
                }
            } else {
                //不是会员
                vipInfoView.setVisibility(View.GONE);
                vipButton.setText("开通会员");
            }
        } else {
            //未登录
            vipInfoView.setVisibility(View.GONE);
            vipButton.setText("去登录");
        }
    }

    /**
     * Creates the dialog once and reuses it on later calls. It skips showing while the activity is
     * finishing.
     */
    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    /**
     * Keeps the page and the error view in step with the showWebView flag across page loads and
     * load errors.
     */
    public class VipWebViewClient extends WebViewClient {

        private VipWebViewClient() {}

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished also fires after a failed main-frame load, so visibility follows
            // showWebView instead of being forced on.
            super.onPageFinished(view, url);
            //根据标记显示或隐藏网页
            if (showWebView) {
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors are logged here. Main-frame errors are passed on by super to the overload
            // below, which shows the error view.
            LogUtils.e("WebView onReceivedError1:", error.getErrorCode(), error.getDescription());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.e("WebView onReceivedError2:", description, failingUrl);
            // Clearing the flag here keeps the onPageFinished that follows the error from showing
            // the page again.
            showWebView = false;
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors the page title into the header, hosts full-screen video in videoContainer, and turns
     * page alert and confirm calls into native dialogs.
     */
    public class VipWebChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback;
        private View customView;

        private VipWebChromeClient() {}

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only one custom view can be shown at a time. A second request is declined at once by
            // telling its callback the view is hidden, leaving the current one in place.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customViewCallback = callback;
            customView = view;

            customView.setVisibility(View.VISIBLE);
            videoContainer.addView(customView);
            videoContainer.setVisibility(View.VISIBLE);
            // The VIP button is hidden while the full-screen view is up, and onHideCustomView
            // restores it.
            vipButton.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // A hide request with nothing shown is ignored.
            if (customView == null) {
                return;
            }

            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            videoContainer.setVisibility(View.GONE);
            vipButton.setVisibility(View.VISIBLE);

            // The callback is told only after the view is removed. Clearing customView lets the
            // next onShowCustomView be accepted.
            customViewCallback.onCustomViewHidden();
            customView = null;
            super.onHideCustomView();
        }

        /**
         * Returning true tells the WebView the alert is handled here. The dialog cannot be
         * cancelled, so OK is the only way out, and it confirms the result and lets the page's
         * script continue.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Alert");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });

            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        /**
         * OK confirms, so the page's confirm returns true, and Cancel cancels, so it returns
         * false. The dialog cannot be dismissed otherwise, so the result always gets exactly one
         * of the two.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("confirm");
            builder.setMessage(message);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }
    }
}
