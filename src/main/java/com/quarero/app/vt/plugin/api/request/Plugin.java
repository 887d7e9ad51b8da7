/*
 * Plain public-field holder of six strings describing one plugin; no checks, so any field may be
 * null.
 */
package com.quarero.app.vt.plugin.api.request;

public class Plugin {

    public String deviceSeriesNo;
    public String icChip;
    public String manufacturer;
    public String pluginVersion;
    public String solutionProvider;
    public String pluginType;
}
