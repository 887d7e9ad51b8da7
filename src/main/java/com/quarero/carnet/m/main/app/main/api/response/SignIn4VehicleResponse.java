/*
 * Vehicle sign-in result that adds a token string to the inherited status.
 */
package com.quarero.carnet.m.main.app.main.api.response;

public class SignIn4VehicleResponse extends Response {
    public String token;
}
