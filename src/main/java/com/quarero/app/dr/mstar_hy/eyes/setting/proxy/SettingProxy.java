/*
 * Forwards settings commands to DeviceApi: Wi-Fi reconnect, generic key and value settings,
 * factory reset, format, Wi-Fi password and SSID. The caller's callback is passed straight
 * through, so results arrive on it. Only setCommon changes its input before forwarding it.
 */
package com.quarero.app.dr.mstar_hy.eyes.setting.proxy;

import com.quarero.app.dr.mstar_hy.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingProxy {

    private final static String sourceFileName = "SettingProxy.java";

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.reconnectWifi(callback);
    }

    public <T extends DeviceResponse> void setCommon(String key, String value, ApiCallback<T> callback) {
        // A key with the "Camera.Menu." prefix loses those 12 characters before sending, so
        // "Camera.Menu.Volume" becomes "Volume". Keys without the prefix go through as given, and
        // a null key throws here.
        if (key.startsWith("Camera.Menu.")) {
            key = key.substring(12);
        }
        DeviceApi.setCommon(key, value, callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setFactoryReset(callback);
    }

    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.setFormat(callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String psw, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(psw, callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(ssid, callback);
    }
}
