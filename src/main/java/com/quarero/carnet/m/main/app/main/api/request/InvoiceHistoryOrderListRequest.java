/*
 * Carries a user token and one long id for an order-list query.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class InvoiceHistoryOrderListRequest {
    public String userToken;
    public long id;
}
