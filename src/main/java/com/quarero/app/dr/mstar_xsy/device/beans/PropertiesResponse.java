/*
 * Plain holder for the device Wi-Fi SSID, password and firmware version strings.
 */
package com.quarero.app.dr.mstar_xsy.device.beans;

public class PropertiesResponse {
    public String ssid;
    public String password;
    public String fwVersion;
}
