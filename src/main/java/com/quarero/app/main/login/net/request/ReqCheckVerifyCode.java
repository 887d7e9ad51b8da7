/*
 * Request body submitting a verification code for a mobile number and code type.
 */
package com.quarero.app.main.login.net.request;

public class ReqCheckVerifyCode {
    public String mobileNo;
    public String smsCodeType;
    public String verificationCode;
}
