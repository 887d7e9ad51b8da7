/*
 * Payment request for one vipInfoId; terminalType is ANDROID unless reassigned.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class WxAppPayVipRequest {
    public String realIP;
    public String showUrl;
    public long vipInfoId;
    public String terminalType = "ANDROID";
    public String userToken;
}
