/*
 * Receives WeChat SDK callbacks for this app. onCreate and onNewIntent pass each incoming intent
 * to the SDK, which calls back into onReq or onResp. A confirmed subscribe-message reply is posted
 * to the backend, and the result is shown in a toast. A login reply is sent out again as a
 * broadcast that only this package receives, and any other reply is treated as a share result and
 * toasted. onResp always finishes the activity, and the single toast field is reused so that each
 * new message replaces the one before it.
 */
package com.quarero.carnet.m.main.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.utils.okhttp.OkCallback;
import com.quarero.carnet.m.main.lib.common.utils.okhttp.OkHttp;

import java.util.HashMap;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI wxApi;
    private com.quarero.carnet.m.main.kit.Toast toast;
    /**
     * Action of the login-result broadcast built in onResp; receivers have to register for this
     * exact string.
     */
    public String THIRD_LOGIN_ACTION = "com.quarero.carnet.m.main.app.login.THIRD_LOGIN_ACTION";

    /**
     * Static entry point that the anonymous Runnables below use to reach the activity's private
     * showToast.
     */
    public static void toastOnActivity(WXEntryActivity activity, String text) {
        activity.showToast(text);
    }

    /**
     * Posts channel_no "1020", template_id, open_id and scene to HOST_SERVICE plus the pushmsg
     * path. reserved appears only in the log and is not sent.
     */
    private void pushSubscribeMessage(String templateId, String openId, String scene, String reserved) {
        showToast("正在订阅微信消息");
        LogUtils.d(TAG, "onResp, scene:" + scene + ", templateId:" + templateId + ", openId:" + openId + ", reserved:" + reserved);
        String url = TimaConfig.hosts().HOST_SERVICE + "/OTEE/wechatmsg/pushmsg.do";
        HashMap<String, String> param = new HashMap<>();
        param.put("channel_no", "1020");
        param.put("template_id", templateId);
        param.put("open_id", openId);
        param.put("scene", scene);
        // Both callbacks move to the UI thread through runOnUiThread before they touch the toast.
        OkHttp.post(this, url, param, new OkCallback() {
            @Override
            public void onFailure(String state, final String msg) {
                LogUtils.d(TAG, "pushMSG:onFailure > state:" + state + ", msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastOnActivity(WXEntryActivity.this, "订阅消息失败：" + msg + "\n请稍后再试");
                    }
                });
            }

            @Override
            public void onResponse(final int code, final String response) {
                LogUtils.d(TAG, "pushMSG:onResponse>code:" + code + ", response:" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs HTTP 200 and also errNo 0 in the JSON body. A body with no
                        // errNo defaults to -1 and so shows as an error, and a body that does not
                        // parse lands in the catch as a format error.
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int errNo = json.optInt("errNo", -1);
                                String errMsg = json.optString("errMsg", "未知错误");
                                if (errNo == 0) {
                                    toastOnActivity(WXEntryActivity.this, "已订阅微信消息");
                                } else {
                                    toastOnActivity(WXEntryActivity.this, "错误：" + errNo + "\n" + errMsg);
                                }
                            } catch (Exception e) {
                                toastOnActivity(WXEntryActivity.this, "订阅消息失败: 数据格式错误！" + code + "\n请稍后再试");
                            }
                        } else {
                            toastOnActivity(WXEntryActivity.this, "订阅消息失败: HTTP " + code + "\n请稍后再试");
                        }
                    }
                });
            }
        });
    }

    private void showToast(String text) {
        // Cancelling the previous toast keeps rapid messages from queueing behind each other.
        if (toast != null) {
            toast.cancel();
        }
        // onResp calls finish() right after it starts the request, so the network reply usually
        // arrives while the activity is finishing. In that case the toast is built on
        // ContextForever.get() instead of the dying activity.
        Context context = this.isFinishing() ? ContextForever.get() : this;
        toast = com.quarero.carnet.m.main.kit.Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String WX_APP_ID = TimaConfig.keys().WX_APP_ID;
        // handleIntent checks the intent and dispatches to this object's onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtils.d(TAG, "onReq>req:" + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d("onResp:" + resp);
        // A null response has nothing to report, so the activity just closes.
        if (resp == null) {
            this.finish();
            return;
        }
        if (resp instanceof SubscribeMessage.Resp) {
            SubscribeMessage.Resp subResp = (SubscribeMessage.Resp) resp;
            // Only the action "confirm" triggers the backend call; every other action string is
            // reported as cancelled.
            if (subResp.action.equals("confirm")) {
                pushSubscribeMessage(subResp.templateID, subResp.openId, String.valueOf(subResp.scene), subResp.reserved);
            } else {
                showToast("订阅消息已取消");
            }
        } else
            if (resp instanceof SendAuth.Resp) {
                Intent intent = new Intent();
                intent.setAction(THIRD_LOGIN_ACTION);
                // Limiting the broadcast to our own package keeps the auth code from reaching
                // other apps.
                intent.setPackage(getPackageName());
                Bundle bundle = new Bundle();
                // The extras carry code (the SDK errCode), third_login_way fixed at 1, and
                // first_code (the auth code from SendAuth.Resp).
                bundle.putInt("code", resp.errCode);
                bundle.putInt("third_login_way", 1);
                bundle.putString("first_code", ((SendAuth.Resp) resp).code);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            } else {
                // Every response that is neither a subscribe nor an auth reply is treated as a
                // share result. AUTH_DENIED and USER_CANCEL both show the cancel text.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        showToast(getString(R.string.we_chat_share_cancel));
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        showToast(getString(R.string.we_chat_share_success));
                        break;
                    default:
                        showToast(getString(R.string.we_chat_share_fail));
                        break;
                }
            }
        // Reached on every non-null path, so the activity never stays on screen after a callback.
        this.finish();
    }
}
