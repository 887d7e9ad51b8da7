/*
 * Response carrying one VtAdInfo in data, besides the inherited status.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import com.quarero.carnet.m.main.app.main.function.message.adnew.bean.VtAdInfo;

public class GetVtAdInfoResponse extends Response {
    public VtAdInfo data;
}
