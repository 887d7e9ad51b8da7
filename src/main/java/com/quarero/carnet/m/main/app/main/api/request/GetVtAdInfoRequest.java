/*
 * Request body holding a partnerCode plus two string fields, x and y.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class GetVtAdInfoRequest {
    public String partnerCode;
    public String x;
    public String y;
}
