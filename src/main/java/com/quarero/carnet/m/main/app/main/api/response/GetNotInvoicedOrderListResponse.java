/*
 * Response whose Order matches GetAllOrderListResponse.Order field for field but is a separate
 * class, so an instance of one can't be assigned to the other. Entries are Serializable.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

public class GetNotInvoicedOrderListResponse extends Response {
    public List<Order> list;

    public static class Order implements Serializable {
        public long orderId;
        public String orderNo;
        public float packageAmount;
        public String packageName;
        public int invoiceStatus;
        public long createTime;
        public long tradeTime;
        public String orderType;
    }
}
