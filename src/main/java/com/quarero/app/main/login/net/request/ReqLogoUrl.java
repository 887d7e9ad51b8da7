/*
 * Authenticated request that sets the user's logo URL.
 */
package com.quarero.app.main.login.net.request;

public class ReqLogoUrl extends Request {
    public String logoUrl;
}
