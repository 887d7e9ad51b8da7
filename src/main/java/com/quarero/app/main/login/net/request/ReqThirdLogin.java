/*
 * Carries app type, access token, app uid and device token; no user token is sent.
 */
package com.quarero.app.main.login.net.request;

// 第三方登录
public class ReqThirdLogin {
    public String appType;
    public String accessToken;
    public String appUid;
    public String deviceToken;
}
