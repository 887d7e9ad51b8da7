/*
 * Base for authenticated requests; subclasses inherit the userToken field, which is sent alongside
 * their own fields.
 */
package com.quarero.app.main.login.net.request;

public class Request {
    public String userToken;
}
