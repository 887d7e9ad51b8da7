/*
 * Receives WeChat payment results and passes them to the rest of the app. The SDK API is created
 * with the configured app ID and handed each incoming intent. A pay-type response is sent as a
 * local broadcast carrying errCode and errStr under ACTION_WX_PAY_RETURN. Responses of any other
 * type are dropped without notice, and the activity always finishes.
 */
package com.quarero.carnet.m.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quarero.carnet.m.main.kit.TimaConfig;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**微信支付结果回传的Action*/
    public static final String ACTION_WX_PAY_RETURN = "com.ban54.lib.ACTION_WX_PAY_RETURN";
    /**返回支付结果的code*/
    public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    /**返回支付结果的desc*/
    public static final String EXTRA_RESULT_DESC = "EXTRA_RESULT_DESC";

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent, title-less theme keeps this pass-through activity from showing a visible
        // window.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        wxApi = WXAPIFactory.createWXAPI(this, TimaConfig.keys().WX_APP_ID, true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent being handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {}

    /**
     * 微信支付结果回调
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // Only COMMAND_PAY_BY_WX responses are broadcast; other types go straight to finish().
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 通过广播告知调用者
            Intent intent = new Intent(ACTION_WX_PAY_RETURN);
            intent.putExtra(EXTRA_RESULT_CODE, baseResp.errCode);
            intent.putExtra(EXTRA_RESULT_DESC, baseResp.errStr);
            // A local broadcast reaches only receivers registered in this process through
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        this.finish();
    }
}
