/*
 * Login request by mobile number and verification code; sent without a user token.
 */
package com.quarero.app.main.login.net.request;

public class ReqLoginSMS {
    public String mobileNo;
    public String verificationCode;
    public String deviceToken;
}
