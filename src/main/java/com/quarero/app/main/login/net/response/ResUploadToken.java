/*
 * Response carrying a single upload token string.
 */
package com.quarero.app.main.login.net.response;

public class ResUploadToken extends Response {
    public String uploadToken;
}
