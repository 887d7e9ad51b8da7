/*
 * Returns a list of PluginInfo with a reversion string, mirroring the two fields of
 * PluginListRequest. It inherits the success flag, error code and message from Response.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import com.quarero.carnet.m.main.app.main.api.request.PluginInfo;

import java.util.List;

public class GetPluginListResponse extends Response {
    public String reversion;

    public List<PluginInfo> list;

    /**
     * Prints list first and reversion second, then the three inherited status fields, using the
     * toString of each PluginInfo for the list.
     */
    @Override
    public String toString() {
        return "GetPluginListResponse{" +
                "list=" + list +
                ", reversion='" + reversion + '\'' +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }
}
