package com.quarero.carnet.m.main.app.main.api.request;

public class PluginInfo implements Comparable<PluginInfo> {
    public String pluginCode;
    public String deviceInfo;
    public String wifiSsid;
    public String wifiPassword;
    public String reversionTime;

    /**
     * Codes decide the order. With equal codes, any wifi difference gives 1, never -1. deviceInfo
     * and reversionTime are ignored, and a null pluginCode on either side throws.
     */
    @Override
    public int compareTo(PluginInfo o) {
        int result = pluginCode.compareTo(o.pluginCode);
        if (result == 0) {
            // same plugin code but different wifi settings counts as a different entry
            if (wifiSsid != null && !wifiSsid.equals(o.wifiSsid)) {
                // E.g. both codes "a", ssids "x" and "y": the result is 1 from either side.
                result = 1;
            } else if (wifiSsid == null && o.wifiSsid != null) {
                result = 1;
            } else if (wifiPassword != null && !wifiPassword.equals(o.wifiPassword)) {
                result = 1;
            } else if (wifiPassword == null && o.wifiPassword != null) {
                result = 1;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "PluginInfo{" +
                "pluginCode='" + pluginCode + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", wifiSsid='" + wifiSsid + '\'' +
                ", wifiPassword='" + wifiPassword + '\'' +
                ", reversionTime='" + reversionTime + '\'' +
                '}';
    }
}
