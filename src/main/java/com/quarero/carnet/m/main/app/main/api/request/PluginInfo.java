package com.quarero.carnet.m.main.app.main.api.request;

public class PluginInfo implements Comparable<PluginInfo> {
    public String pluginCode;
    public String deviceInfo;
    public String wifiSsid;
    public String wifiPassword;
    public String reversionTime;

    /**
     * Codes decide the order. With equal codes, wifi ssid and then password decide, nulls last. deviceInfo
     * and reversionTime are ignored, and a null pluginCode on either side throws.
     */
    @Override
    public int compareTo(PluginInfo o) {
        int result = pluginCode.compareTo(o.pluginCode);
        if (result == 0) {
            // same plugin code but different wifi settings counts as a different entry
            result = compareNullable(wifiSsid, o.wifiSsid);
            if (result == 0) {
                result = compareNullable(wifiPassword, o.wifiPassword);
            }
        }
        return result;
    }

    private static int compareNullable(String a, String b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareTo(b);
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
