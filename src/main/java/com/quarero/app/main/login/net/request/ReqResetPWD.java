/*
 * Request that resets the password of a mobile number using a verification code, sent without a
 * user token.
 */
package com.quarero.app.main.login.net.request;

public class ReqResetPWD {
    public String mobileNo;
    public String verificationCode;
    public String password;
    public String deviceToken;
}
