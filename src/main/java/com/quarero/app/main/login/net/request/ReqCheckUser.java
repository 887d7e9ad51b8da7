/*
 * Request body carrying a mobile number and device token to check a user.
 */
package com.quarero.app.main.login.net.request;

public class ReqCheckUser {
    public String mobileNo;
    public String deviceToken;
}
