/*
 * Parses the order text once, in the constructor; callers then read wxPayReq directly.
 */
package com.quarero.pay.wx;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * A WeChat app-pay order as a page hands it over (JSON with the order's appid, partnerid,
 * prepayid, noncestr, timestamp, package and sign), turned into the SDK's PayReq. wxPayReq stays
 * null when the text is not such JSON.
 */
public class WXParameter {
    public PayReq wxPayReq;

    public WXParameter(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // Missing keys become empty strings through optString, so valid JSON that lacks fields
            // still yields a non-null request, which the payment app may reject.
            PayReq req = new PayReq();
            req.appId = o.optString("appid");
            req.partnerId = o.optString("partnerid");
            req.prepayId = o.optString("prepayid");
            req.nonceStr = o.optString("noncestr");
            req.timeStamp = o.optString("timestamp");
            // Defaults to "Sign=WXPay" when the order has no package key.
            req.packageValue = o.optString("package", "Sign=WXPay");
            req.sign = o.optString("sign");
            wxPayReq = req;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
