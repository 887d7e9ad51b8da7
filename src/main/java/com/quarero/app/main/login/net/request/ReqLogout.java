/*
 * Authenticated logout request that also sends the device token.
 */
package com.quarero.app.main.login.net.request;

public class ReqLogout extends Request {
    public String deviceToken;
}
