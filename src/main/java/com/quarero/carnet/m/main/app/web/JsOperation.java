/*
 * Exposes native actions to a page as a JavaScript bridge. Every method marked
 * @JavascriptInterface can be called by the page, while setParams and buildUserInfoJson are for
 * native callers. Several actions both return a value and pass it to the WebListener, which the
 * host uses to call back into the page. Device parameters given to setParams are held until the
 * page asks for them with requestParam. WeChat payment is asynchronous: launchWXPayWithInfo saves
 * the request and registers a one-shot local broadcast receiver, which converts the result code
 * and reports it with the saved prepay id.
 */
package com.quarero.carnet.m.main.app.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.qiangyou.QyApiManager;
import com.quarero.carnet.qiangyou.QyManager;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserVipInfo;
import com.quarero.lib.timashare.Sharekit;
import com.quarero.pay.PayHelper;
import com.quarero.pay.PayResult;
import com.quarero.pay.wx.WXParameter;

import java.util.Map;

import com.quarero.carnet.m.main.fake.Small;

import org.json.JSONException;
import org.json.JSONObject;

public class JsOperation {
    private Activity activity;
    private WebListener callback;

    public JsOperation(Activity activity, WebListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @JavascriptInterface
    public void exitAction() {
        // Closes the host activity at once, without going back through the page history.
        activity.finish();
    }

    @JavascriptInterface
    public void openURLAction(String url) {
        // The page's string goes straight into a VIEW intent. When nothing can open it, the
        // failure is only logged.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("JsOperation", "openURLAction no activity for url", e);
        }
    }

    @JavascriptInterface
    public String encryptAction(String paramsJson) {
        Log.d("JsOperation", "encryptAction json: " + paramsJson);
        // The token is returned to the page and also passed to the listener, which ActivityWeb
        // uses to call the page's encryptHandler, so the page receives it twice.
        String token = QyApiManager.createToken(parseParamMap(paramsJson));
        if (callback != null) callback.onEncryptOK(token);
        return token;
    }


    @JavascriptInterface
    public void shareAction(String paramsJson){
        // All values come from a flat map of strings, and a missing key gives null. Sharing
        // happens only when url is non-empty; title, desc and icon may be null.
        Map<String, String> params = parseParamMap(paramsJson);
        String title = params.get("title");
        String desc = params.get("desc");
        String url = params.get("url");
        String icon = params.get("icon");
        if (!TextUtils.isEmpty(url)){
            Sharekit.shareQYPage(title, desc, url, icon);
        }
    }

    @JavascriptInterface
    public void subscribeAction(String paramsJson){
        // A missing "scene" key is passed on as null.
        String scene = parseParamMap(paramsJson).get("scene");
        Sharekit.shareSubscribe(activity,scene, TimaConfig.keys().WX_TEMPLATE_ID,"JsOperation_subscribeAction");
    }

    private static Map<String, String> parseParamMap(String paramsJson) {
        // Parses a JSON object into a map of strings. For null or empty input fromJson returns
        // null, not an empty map.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(paramsJson, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    @JavascriptInterface
    public String dataInfoAction() {
        // Works like encryptAction: the JSON is returned and also sent through the listener to the
        // page's dataInfoHandler.
        String info = buildUserInfoJson(activity);
        if (callback != null) callback.onDataInfoOK(info);
        return info;
    }

    @JavascriptInterface
    public void loginAction() {
        Intent intent = Small.getIntentOfUri("login/main", activity);
        // Started for a result on the host activity, so the host's onActivityResult sees request
        // code 444 when login closes; vipAction uses 555 the same way.
        activity.startActivityForResult(intent, 444);
    }

    @JavascriptInterface
    public void vipAction() {
        Intent intent = Small.getIntentOfUri("main/vip", activity);
        activity.startActivityForResult(intent, 555);
    }

    @JavascriptInterface
    public void logEventAction(String paramsJson) {
    }

    public static String buildUserInfoJson(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("sp_main_code", Context.MODE_PRIVATE);
        // The main code may be null. JSONObject.put with a null value removes the key, so
        // "schemeNo" is then left out.
        String mainCode = sp.getString("main_code", null);

        JSONObject json = new JSONObject();
        // An exception stops the filling at that point, but the JSON built so far is still
        // returned, so the page may get only some of the keys.
        try {
            json.put("deviceToken", DevicetokenManage.getInstance().getDeviceToken());
            json.put("userToken", UserManage.getInstance().getUserToken());
            json.put("userName", UserManage.getInstance().getUserName());
            json.put("imeiCode", QyManager.getIMEI(ctx));
            // phone is filled from the user name, the same value as userName.
            json.put("phone", UserManage.getInstance().getUserName());
            json.put("schemeNo", mainCode);
            json.put("qyVisible", !QyManager.isQyClose);
            putVipInfo(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static void putVipInfo(JSONObject json) {
        try {
            // Logged-out users get neither userId nor any VIP keys. The VIP keys are added only
            // when the user has the "service_discount" right.
            if (UserManage.getInstance().isLogin()) {//登录
                json.put("userId", UserManage.getInstance().getUserId());
                if (UserManage.getInstance().isVIP("service_discount")) {//会员服务权益
                    UserVipInfo.VipInfo vipInfo = UserManage.getInstance().getVipInfo();
                    json.put("vipLevel", vipInfo.level);
                    json.put("vipName", vipInfo.name);
                    json.put("vipRightCode", "service_discount");
                }
            }
        } catch (Throwable th) {
            // sneakyThrow rethrows the caught throwable unchanged without declaring it, so a
            // JSONException from put reaches the catch in buildUserInfoJson.
            throw sneakyThrow(th);
        }
    }

    @JavascriptInterface
    public void launchWXPayWithInfo(String strInfo) {
        if (strInfo != null) {
            Log.d("JsOperation", "launchWXPayWithInfo---" + strInfo);
            // The request is saved before payment starts so that the receiver can report its
            // prepay id. The receiver is registered after PayHelper.pay returns.
            WXParameter wxParameter = new WXParameter(strInfo);
            payReq = wxParameter.wxPayReq;
            PayHelper.pay(activity, 2, wxParameter);
            LocalBroadcastManager.getInstance(activity).registerReceiver(payReturnReceiver, new IntentFilter("com.ban54.lib.ACTION_WX_PAY_RETURN"));
        }
    }

    private BroadcastReceiver payReturnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters first, so each registration handles at most one result.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if ("com.ban54.lib.ACTION_WX_PAY_RETURN".equals(intent.getAction())) {
                int code = intent.getIntExtra("EXTRA_RESULT_CODE", -3);
                String msg = intent.getStringExtra("EXTRA_RESULT_DESC");
                // 微信返回码转换为PayResult结果码
                if (code == -2) {
                    code = 0;
                } else if (code == 0) code = 1;
                else code = -1;
                PayResult rPayResult = new PayResult(code, msg);
                if (callback != null) callback.onPayReturn(payReq.prepayId, rPayResult);
            }
        }
    };

    /**
     * Set by launchWXPayWithInfo and read by the receiver; it holds the last request that was
     * started.
     */
    private PayReq payReq;

    public interface WebListener {
        void onGetParam(String strJosn);

        void onPayReturn(String prePayId, PayResult payResult);

        void onEncryptOK(String token);

        void onDataInfoOK(String infoStr);

        void onGetTitle(String title);
    }


    @JavascriptInterface
    public void requestParam() {
        // The values come from the last setParams call. Fields that were never set are null, and
        // JSONObject.put leaves their keys out.
        JSONObject json = new JSONObject();
        try {
            json.put("userToken", userToken);
            json.put("deviceSeriesNo", deviceSeriesNo);
            json.put("deviceType", deviceType);
            json.put("manufactureCode", manufactureCode);
            json.put("icChip", icChip);
            json.put("solutionProviderCode", solutionProviderCode);
            Log.d("JsOperation", "requestParam deviceSeriesNo:" + deviceSeriesNo);
            if (callback != null) {
                callback.onGetParam(json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置web页面的title
     *
     * @param title
     */
    @JavascriptInterface
    public void setTitleAction(String title) {
        if (callback != null) {
            // The title is passed on unchanged; ActivityWeb shows it on the UI thread.
            callback.onGetTitle(title);
        }
    }

    private String userToken;              //用户认证识别码
    private String deviceSeriesNo;         //设备序列号
    private String deviceType;
    private String manufactureCode;
    private String icChip;
    private String solutionProviderCode;   //解决方案提供商代码

    /**
     * Only stores the values for a later requestParam and does not send them to the page.
     */
    public void setParams(String userToken, String deviceSeriesNo, String deviceType,
                          String manufactureCode, String icChip, String solutionProviderCode) {
        Log.d("JsOperation", "setParams deviceSeriesNo:" + deviceSeriesNo
                + " deviceType:" + deviceType + " manufactureCode:" + manufactureCode + " icChip:" + icChip
                + " solutionProviderCode:" + solutionProviderCode);
        this.userToken = userToken;
        this.deviceSeriesNo = deviceSeriesNo;
        this.deviceType = deviceType;
        this.manufactureCode = manufactureCode;
        this.icChip = icChip;
        this.solutionProviderCode = solutionProviderCode;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
