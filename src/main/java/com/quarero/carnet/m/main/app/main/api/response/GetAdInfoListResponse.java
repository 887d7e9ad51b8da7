/*
 * Holds adinfoList of AdInfo items and does not extend Response.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import com.quarero.carnet.m.main.push.ad.AdInfo;

import java.util.List;

public class GetAdInfoListResponse {
    public List<AdInfo> adinfoList;
}
