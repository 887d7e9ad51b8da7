/*
 * Request body whose single field is the user token string.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class UserTokenRequest {
    public String userToken;
}
