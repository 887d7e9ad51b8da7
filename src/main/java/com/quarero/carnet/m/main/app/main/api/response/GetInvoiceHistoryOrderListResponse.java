/*
 * Response whose entries have the same fields as GetAllOrderListResponse.Order, except that
 * invoiceStatus is a long here rather than an int. Entries are Serializable.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

public class GetInvoiceHistoryOrderListResponse extends Response {
    public List<InvoiceHistoryOrderInfo> list;

    public static class InvoiceHistoryOrderInfo implements Serializable {
        public long orderId;
        public String orderNo;
        public float packageAmount;
        public String packageName;
        public long invoiceStatus;
        public long createTime;
        public long tradeTime;
        public String orderType;
    }
}
