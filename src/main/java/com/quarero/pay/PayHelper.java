/*
 * Checks that the request is a WeChat payment with a parsed order, then hands it to the WeChat
 * SDK. The class keeps no state and does not wait for the result.
 */
package com.quarero.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quarero.pay.wx.WXParameter;

/**
 * Starts a payment in the payment app of the given type; its result comes back later through
 * that app's callback (WeChat: wxapi.WXPayEntryActivity broadcasts ACTION_WX_PAY_RETURN).
 */
public class PayHelper {
    public static final int TYPE_WX = 2;

    /**
     * Returns false when the payment could not be handed to the payment app (unknown type, app
     * missing or refusing the request).
     */
    public static boolean pay(Activity activity, int type, WXParameter parameter) {
        if (type != TYPE_WX || parameter == null || parameter.wxPayReq == null) {
            return false;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, parameter.wxPayReq.appId, true);
        // The order's own appid is used both to create the API object and to register it, so each
        // call works with whatever appid the order carries.
        api.registerApp(parameter.wxPayReq.appId);
        return api.sendReq(parameter.wxPayReq);
    }
}
