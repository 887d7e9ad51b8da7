/*
 * Response telling whether a user already exists.
 */
package com.quarero.app.main.login.net.response;

public class ResCheckUser extends Response {
    public boolean userExist;
}
