/*
 * Builds the one-click login request body from the SDK token result's access token plus this
 * device's token, both read once in the constructor.
 */
package com.quarero.app.main.login.net.request;

import cc.lkme.linkaccount.callback.TokenResult;

import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;

// 一键登录
public class ReqOneClickLogin {
    /**
     * Not a Request subclass, so it carries no userToken.
     */
    public String accessToken;
    public String deviceToken;

    public ReqOneClickLogin(TokenResult tokenResult) {
        accessToken = tokenResult.getAccessToken();
        deviceToken = DevicetokenManage.getInstance().getDeviceToken();
    }
}
