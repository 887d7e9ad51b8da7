/*
 * Invoice application body: type, title, tax number, address, bank and postal details, a remark, a
 * float amount, and two arrays of order ids, one for orders and one for VIP orders.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class InvoiceApplyRequest {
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
    public long[] orderIdList;
    public long[] vipOrderIdList;
}
