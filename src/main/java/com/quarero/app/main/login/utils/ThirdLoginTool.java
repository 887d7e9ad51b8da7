/*
 * Wires WeChat and Weibo sign-in into a host Activity, which must forward onActivityResult and
 * onDestroy to this object. Weibo authorisation returns a token and uid directly. WeChat's comes
 * back as a broadcast whose code is exchanged for an access token and openid on a worker thread,
 * with the result handled on the Handler's thread. Both paths meet in thirdLogin, which either
 * saves the user and finishes the activity or opens BindPhoneActivity and finishes once it returns
 * RESULT_OK. Success is announced with a local broadcast before the activity closes.
 */
package com.quarero.app.main.login.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.main.login.BindPhoneActivity;
import com.quarero.app.main.login.common.Constant;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.HttpConnectionManager;
import com.quarero.app.main.login.net.entity.HttpResult;
import com.quarero.app.main.login.net.request.ReqThirdLogin;
import com.quarero.app.main.login.net.response.ResLogin;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.user.UserManage;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面的三方登录（微信、微博）：rootView 中的 wechat、weibo 按钮发起授权，
 * 授权结果经服务器 login/third 登录，未绑定手机时先去绑定手机
 */
public class ThirdLoginTool {
    /**
     * Action the receiver registered in the constructor listens for. On Android 13 and later that
     * receiver is not exported, so other apps cannot deliver it.
     */
    public static final String THIRD_LOGIN_ACTION = "com.quarero.carnet.m.main.app.login.THIRD_LOGIN_ACTION";
    /**
     * Request code for BindPhoneActivity, matched in onActivityResult.
     */
    private static final int REQUEST_RESET_3RD = 12;
    /**
     * appType values sent to the server and passed on to BindPhoneActivity.
     */
    private static final String WE_CHAT = "WE_CHAT";
    private static final String WEI_BO = "WEI_BO";

    private final Activity activity;
    private final SsoHandler ssoHandler;
    /**
     * Bound to the Looper of the thread that builds this object, so WeChatAccessTokenThread posts
     * its result back to that thread.
     */
    private final Handler handler = new Handler();
    private final BroadcastReceiver thirdLoginReceiver;
    private TimaLoadingDialog loadingDialog;

    /**
     * Must be built on a thread with a Looper because of the handler field. It registers a
     * receiver that only onDestroy removes.
     */
    public ThirdLoginTool(Activity activity, View rootView) {
        this.activity = activity;
        // Installs the Weibo SDK with the configured app values before creating the SsoHandler
        // that authorises through it.
        WbSdk.install(activity, new AuthInfo(activity, Constant.WEI_BO_APP_ID, Constant.REDIRECT_URL, Constant.SCOPE));
        ssoHandler = new SsoHandler(activity);
        rootView.findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatLogin();
                MobclickAgent.onEvent(ThirdLoginTool.this.activity, "click_wechat_login");
            }
        });
        rootView.findViewById(R.id.weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssoHandler.authorize(new SelfWbAuthListener());
                MobclickAgent.onEvent(ThirdLoginTool.this.activity, "click_microblog_login");
            }
        });
        // WXEntryActivity 收到微信授权结果后发出此广播
        thirdLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // Acts only on a WeChat broadcast with code 0. A missing login way defaults to
                // WECHAT, and any other code, including a missing one read as -1, is ignored
                // without feedback.
                if (bundle != null && bundle.getInt(Constant.THIRD_LOGIN_WAY, Constant.WECHAT) == Constant.WECHAT
                        && bundle.getInt("code", -1) == 0) {
                    // Loading starts here because the token exchange runs before thirdLogin's own
                    // onStart. Either thirdLogin's onStop or the thread's failure branches hide it
                    // again.
                    showLoading();
                    new WeChatAccessTokenThread(bundle.getString(Constant.THIRD_LOGIN_FIRST_CODE)).start();
                }
            }
        };
        // RECEIVER_NOT_EXPORTED and this registerReceiver overload exist only from API 33, so
        // older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(thirdLoginReceiver, new IntentFilter(THIRD_LOGIN_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(thirdLoginReceiver, new IntentFilter(THIRD_LOGIN_ACTION));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bind screen returning RESULT_OK completes a login started in thirdLogin.
        if (requestCode == REQUEST_RESET_3RD && resultCode == Activity.RESULT_OK) {
            loginSuccess();
        }
        // Every result is still passed on, including the one handled above, because the Weibo
        // handler picks out its own request code to finish SSO authorisation.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // Pairs with the registration in the constructor. A second call throws
        // IllegalArgumentException because the receiver is no longer registered.
        activity.unregisterReceiver(thirdLoginReceiver);
    }

    private void wechatLogin() {
        // Only sends the authorisation request. The answer arrives later as the THIRD_LOGIN_ACTION
        // broadcast handled above.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, TimaConfig.keys().WX_APP_ID, true);
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp(TimaConfig.keys().WX_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "appstate";
            wxApi.sendReq(req);
        } else {
            Toast.makeText(activity, activity.getString(R.string.not_install_we_chat), Toast.LENGTH_LONG).show();
        }
    }

    private void loginSuccess() {
        // A LocalBroadcastManager broadcast reaches only receivers registered with
        // LocalBroadcastManager, not the context receiver registered in the constructor.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.quarero.carnet.ACTION_LOGIN_SUCCESS"));
        activity.finish();
    }

    private void thirdLogin(String accessToken, String appUid, String appType) {
        final ReqThirdLogin req = new ReqThirdLogin();
        req.accessToken = accessToken;
        req.appType = appType;
        req.appUid = appUid;
        req.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
        ApiManager.getInstance().thirdLogin(req, new ApiCallback<ResLogin>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(ResLogin info, boolean isCache) {
                // A null response is dropped without any message.
                if (activity.isFinishing() || info == null) {
                    return;
                }
                info.fill();
                // 已绑定手机直接登录，否则先绑定手机
                if (info.bindMobileNo) {
                    // With bindMobileNo true but no userInfo, nothing is saved, yet the login
                    // still counts as successful and the activity finishes.
                    if (info.userInfo != null) {
                        UserManage.getInstance().saveUser(info.userInfo);
                        UserManage.getInstance().saveUserVipInfo(info.userVipInfo);
                    }
                    loginSuccess();
                } else {
                    Intent intent = new Intent(activity, BindPhoneActivity.class);
                    // Type and uid are taken from the request that was sent, not from the
                    // response.
                    intent.putExtra(Constant.THIRD_APP_TYPE, req.appType);
                    intent.putExtra(Constant.THIRD_APP_UID, req.appUid);
                    activity.startActivityForResult(intent, REQUEST_RESET_3RD);
                }
            }

            @Override
            public void onFailed(Response response) {
                if (!activity.isFinishing()) {
                    ApiErrorCodeChecker.check(activity, response, response.returnErrMsg);
                }
            }
        });
    }

    private void showLoading() {
        // Skipped while the activity is finishing. The dialog is created once and reused for both
        // login paths.
        if (!activity.isFinishing()) {
            if (loadingDialog == null) loadingDialog = new TimaLoadingDialog(activity, null);
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (!activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    //微博授权回调接口
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(Oauth2AccessToken token) {
            // A session reported invalid is shown as a Weibo failure and no server login is
            // attempted.
            if (token.isSessionValid()) {
                thirdLogin(token.getToken(), token.getUid(), WEI_BO);
            } else {
                Toast.makeText(activity, activity.getString(R.string.webo_fail), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * A cancelled Weibo authorisation does nothing. No loading dialog is up yet on this path,
         * so nothing needs hiding.
         */
        @Override
        public void cancel() {
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Toast.makeText(activity, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // 用微信授权码换取 access_token 和 openid
    private class WeChatAccessTokenThread extends Thread {
        private final String code;

        WeChatAccessTokenThread(String code) {
            this.code = code;
        }

        @Override
        public void run() {
            // Query parameters for exchanging the WeChat authorisation code, passed to
            // HttpConnectionManager.get.
            Map<String, String> map = new HashMap<>();
            map.put("appid", TimaConfig.keys().WX_APP_ID);
            map.put("secret", TimaConfig.keys().WX_APP_SECRET);
            map.put("code", code);
            map.put("grant_type", "authorization_code");
            // A blocking network call, which is why it runs on this thread. Its result is handed
            // back through handler.
            final HttpResult httpResult = HttpConnectionManager.getInstance().get(map);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only HTTP 200 continues. For any other code the result text is shown as a
                    // toast as is.
                    if (httpResult.getCode() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(httpResult.getResult());
                            // optString returns "" for a missing key, so a 200 body without these
                            // fields still reaches thirdLogin, with empty values.
                            thirdLogin(jsonObject.optString("access_token"), jsonObject.optString("openid"), WE_CHAT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                        }
                    } else {
                        Toast.makeText(activity, httpResult.getResult(), Toast.LENGTH_LONG).show();
                        hideLoading();
                    }
                }
            });
        }
    }
}
