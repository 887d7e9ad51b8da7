/*
 * Unauthenticated request for a verification code, carrying an app key, timestamp and signature.
 */
package com.quarero.app.main.login.net.request;

public class ReqGetVerifyCode {
    public String appKey;
    public String timestamp;
    public String sign;
    public String mobileNo;
    public String smsCodeType;
}
