/*
 * Minimal request body holding only a public token string, with no validation.
 */
package com.quarero.app.vt.plugin.api.request;

public class Request {
    public String token;
}
