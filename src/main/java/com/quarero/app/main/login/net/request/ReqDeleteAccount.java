/*
 * Authenticated request to delete the account, confirmed by a verification code.
 */
package com.quarero.app.main.login.net.request;

public class ReqDeleteAccount extends Request {
    public String verificationCode;
}
