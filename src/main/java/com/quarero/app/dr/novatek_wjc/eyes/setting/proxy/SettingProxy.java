/*
 * Sends device setting commands. Every method forwards straight to DeviceApi and returns nothing,
 * and the outcome arrives only through the caller's ApiCallback. Most calls pass a numeric command
 * code plus the caller's string value to setByParam. Commands without a value go through setByCmd,
 * and the Wi-Fi name and password use their own DeviceApi methods. The class keeps no per-call
 * state, so one instance can serve all settings.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.proxy;

import com.quarero.app.dr.novatek_wjc.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String FILE_NAME = "SettingProxy.java";

    /**
     * The value is fixed to "1" here, so the caller supplies only the callback.
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.setByParam(3010, "1", callback);
    }

    /**
     * This goes through setByCmd with no value, the same path as factory reset and Wi-Fi
     * reconnect. Whatever the device reports arrives in the callback's response.
     */
    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3017, callback);
    }

    public <T extends DeviceResponse> void setEV(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2005, value, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(1002, value, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2002, value, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2003, value, callback);
    }

    public <T extends DeviceResponse> void setWDR(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2004, value, callback);
    }

    public <T extends DeviceResponse> void setMoveObserve(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2006, value, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2007, value, callback);
    }

    public <T extends DeviceResponse> void setWatermark(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2008, value, callback);
    }

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, value, callback);
    }

    public <T extends DeviceResponse> void setAutoRecord(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2012, value, callback);
    }

    public <T extends DeviceResponse> void setParkingMode(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(3101, value, callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3011, callback);
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3018, callback);
    }

    /**
     * Unlike the other settings, the password and SSID are passed to dedicated DeviceApi methods
     * instead of setByParam with a numeric code.
     */
    public <T extends DeviceResponse> void setWifiPwd(String value, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(value, callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(value, callback);
    }

    /**
     * The value string is forwarded unchanged, and no range or format check happens in this class.
     */
    public <T extends DeviceResponse> void setParkingTime(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(9968, value, callback);
    }

    public <T extends DeviceResponse> void setParkingFrame(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(9967, value, callback);
    }
}
