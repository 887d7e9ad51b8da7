/*
 * Forwards each settings request (Wi-Fi password and SSID, format, factory reset, key/value
 * update, Wi-Fi reconnect) straight to the matching static DeviceApi call. The caller's
 * ApiCallback is passed through unchanged, so the result goes directly to the caller. The class
 * keeps no per-instance state.
 */
package com.quarero.app.dr.mstar_xsy.eyes.setting.proxy;

import com.quarero.app.dr.mstar_xsy.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingProxy {

    private static final String SOURCE_FILE_NAME = "SettingProxy.java";

    //设置WiFi密码
    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(pwd, callback);
    }

    //设置WiFi ssid
    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(ssid, callback);
    }

    //设置格式化
    public <T extends DeviceResponse> void setFormat(String param, ApiCallback<T> callback) {
        DeviceApi.setFormat(callback);
    }

    //恢复出厂设置
    public <T extends DeviceResponse> void setFactoryReset(String param, ApiCallback<T> callback) {
        DeviceApi.factoryReset(callback);
    }

    //更新 设置
    public <T extends DeviceResponse> void setCommon(String key, String value, ApiCallback<T> callback) {
        // Key and value are passed on as given; nothing here checks them.
        DeviceApi.setCommon(key, value, callback);
    }

    //重新连接Wifi
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.reconnectWifi(callback);
    }
}
