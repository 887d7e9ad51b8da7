/*
 * Turns each settings action into a device request. Most setters send their value under a fixed
 * key through DeviceApi.setCommon. WiFi name, WiFi password, format and reconnect use their own
 * DeviceApi calls. Each callback receives the device's reply, except factory reset, which fails at
 * once.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.proxy;

import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

/**
 * 此类用于处理设置内功能点击请求
 */
public class SettingProxy {
    private static final String sourceFileName = SettingProxy.class.getSimpleName()+".java";

    public SettingProxy() {
    }

    public <T extends DeviceResponse> void setExposure(String value, ApiCallback<T> callback) {
        // The callback receives the device's reply to DeviceApi.setCommon.
        DeviceApi.setCommon("Exposure", value, callback);
    }

    public <T extends DeviceResponse> void setFlickerFrequency(String value, ApiCallback<T> callback) {
        // The key string decides which setting the device writes, so renaming a key here changes
        // the target setting, not just a label.
        DeviceApi.setCommon("Flicker", value, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Imageres", value, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Videores", value, callback);
    }

    public <T extends DeviceResponse> void setWhiteBalance(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("AWB", value, callback);
    }

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("GSensor", value, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("LoopingVideo", value, callback);
    }

    public <T extends DeviceResponse> void setUpsidedown(String value, ApiCallback<T> callback) {
        // The key's capitalisation differs from the method name. The device receives exactly
        // "UpsideDown".
        DeviceApi.setCommon("UpsideDown", value, callback);
    }

    public <T extends DeviceResponse> void setTVSystem(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("TVSystem", value, callback);
    }

    public <T extends DeviceResponse> void setMotionDetect(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("MTD", value, callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        // The SSID and password go through dedicated DeviceApi calls instead of setCommon, so they
        // pass no key.
        DeviceApi.setWiFiSSID(value, callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String value, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(value, callback);
    }

    /**
     * Fails at once with code -1 on the caller's thread. No request reaches the device.
     */
    public <T extends DeviceResponse> void setFactoryReset(String value, ApiCallback<T> callback) {
        // The value argument is ignored, and the callback's failure runs before this method
        // returns.
        callback.onFailure(-1, "Not Supported");
    }

    public <T extends DeviceResponse> void setPowerSaving(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("PowerSaving", value, callback);
    }

    /**
     * 格式化
     */
    public <T extends DeviceResponse> void setFormat(String value, ApiCallback<T> callback) {
        // The value argument is not forwarded, because the format request carries no parameter.
        DeviceApi.setFormat(callback);
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        // Takes no value, unlike the setters, and hands the callback straight to
        // DeviceApi.reconnectWifi.
        DeviceApi.reconnectWifi(callback);
    }
}
