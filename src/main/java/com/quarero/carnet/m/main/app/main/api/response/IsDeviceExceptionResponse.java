/*
 * Response carrying an int count besides the inherited status fields.
 */
package com.quarero.carnet.m.main.app.main.api.response;

public class IsDeviceExceptionResponse extends Response {
    public int count;
}
