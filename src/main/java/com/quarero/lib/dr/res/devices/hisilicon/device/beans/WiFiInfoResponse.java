/*
 * Copies the Wi-Fi SSID, key, channel, enable flag and links variables out of a parsed reply as
 * raw strings, null when absent.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class WiFiInfoResponse extends DeviceResponse {
    public String wifissid, wifikey, wifichannel, enablewifi, links;

    @Override
    public void cusParseX(String resp) {
        wifissid = map.get("wifissid");
        wifikey = map.get("wifikey");
        wifichannel = map.get("wifichannel");
        enablewifi = map.get("enablewifi");
        links = map.get("links");
    }
}
