/*
 * Carries credentials and the device token; it does not extend Request, so no user token is sent.
 */
package com.quarero.app.main.login.net.request;

// 账号密码登录
public class ReqLoginPWD {
    public String userName;
    public String password;
    public String deviceToken;
}
