/*
 * Forwards each settings change straight to the matching static DeviceApi call and passes the
 * caller's ApiCallback through unchanged, so results and errors arrive only through that callback.
 * The class keeps no state, so any instance behaves the same.
 */
package com.quarero.app.dr.jieli.eyes.setting.proxy;

import com.quarero.app.dr.jieli.device.ApiCallback;
import com.quarero.app.dr.jieli.device.DeviceApi;

public class SettingProxy {
    private static final String sourceFileName = "SettingProxy.java";

    public void setBootSound(String value, ApiCallback apiCallback) {
        DeviceApi.setBootSound(value, apiCallback);
    }
    /**
     * Takes no value, so the time that is sent is decided inside DeviceApi.setDeviceTime.
     */
    public void setDeviceTime(ApiCallback apiCallback) {
        DeviceApi.setDeviceTime(apiCallback);
    }
    public void setFactoryReset(ApiCallback apiCallback) {
        DeviceApi.factoryReset(apiCallback);
    }
    /**
     * Despite the setter-style name, this asks DeviceApi to format the SD card. Like
     * setFactoryReset, it takes no value.
     */
    public void setFormat(ApiCallback apiCallback) {
        DeviceApi.formatSDCard(apiCallback);
    }
    public void setParkingMode(String value, ApiCallback apiCallback) {
        DeviceApi.setParkingMode(value, apiCallback);
    }
    public void setPhotoResolution(String value, ApiCallback apiCallback) {
        DeviceApi.setPhotoResolution(value, apiCallback);
    }
    public void setSoundIndicator(String value, ApiCallback apiCallback) {
        DeviceApi.setSoundIndicator(value, apiCallback);
    }
    public void setVideoResolution(String value, ApiCallback apiCallback) {
        DeviceApi.setVideoResolution(value, apiCallback);
    }
    public void setWatermark(String value, ApiCallback apiCallback) {
        DeviceApi.setWaterMark(value, apiCallback);
    }
    /**
     * SSID and password are passed in that order, and neither is checked here.
     */
    public void setWifi(String ssid, String pwd, ApiCallback apiCallback) {
        DeviceApi.setWiFi(ssid, pwd, apiCallback);
    }
}
