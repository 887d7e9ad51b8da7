/*
 * Base request body whose one field, token, subclasses inherit.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class Request {
    public String token;
}
