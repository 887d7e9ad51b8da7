/*
 * Response listing past invoices. Each InvoiceHistoryInfo mirrors the fields of
 * InvoiceApplyRequest except its two order-id arrays. It adds an id, invoiceContent, a long
 * invoiceTime, invoiceNo, and the user's name and id.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

public class GetInvoiceHistoryListResponse extends Response {
    public List<InvoiceHistoryInfo> list;

    /**
     * Serializable, so an entry can go through Java serialization; as in the request,
     * invoiceAmount stays a float and invoiceType an int.
     */
    public static class InvoiceHistoryInfo implements Serializable {
        public long id;
        public String invoiceContent;
        public long invoiceTime;
        public String invoiceNo;
        public String userName;
        public long userId;
        public int invoiceType;
        public String invoiceTitle;
        public String taxNo;
        public String invoiceAddress;
        public String invoiceBank;
        public String postName;
        public String postMobile;
        public String postAddress;
        public String invoiceRemark;
        public float invoiceAmount;
    }
}
