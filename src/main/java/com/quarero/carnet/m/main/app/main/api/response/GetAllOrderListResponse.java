/*
 * Response carrying a list of orders. Each order has ids, a package name, a float amount, an int
 * invoiceStatus, two long time fields and orderType. Order is Serializable, so its instances can
 * go through Java serialization.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

public class GetAllOrderListResponse extends Response {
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
