/*
 * Authenticated request that binds a mobile number using its verification code.
 */
package com.quarero.app.main.login.net.request;

public class ReqBindPhone extends Request {
    public String mobileNo;
    public String verificationCode;

    public String appType;
    public String appUid;
    public String deviceToken;
}
