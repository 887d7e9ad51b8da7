/*
 * Sends a reversion string together with a list of PluginInfo entries.
 */
package com.quarero.carnet.m.main.app.main.api.request;

import java.util.List;

public class PluginListRequest {
    public String reversion;
    public List<PluginInfo> list;

}
