/*
 * Forwards each settings request (Wi-Fi reconnect, SSID and password changes, a generic property
 * write, format and factory reset) to the matching static DeviceApi call. The caller's callback is
 * passed through unchanged, so the device's answer reaches it directly. The class keeps no state
 * of its own.
 */
package com.quarero.app.dr.mstar_xsy_lh.eyes.setting.proxy;

import com.quarero.app.dr.mstar_xsy_lh.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String SOURCE_FILE_NAME = "SettingProxy.java";

    public <T extends DeviceResponse> void reconnectWifi(final ApiCallback<T> apiCallback) {
        DeviceApi.reconnectWifi(apiCallback);
    }

    /**
     * The property name and value are sent to the device as given; nothing is checked here.
     */
    public <T extends DeviceResponse> void setCommon(String property, String value, final ApiCallback<T> apiCallback) {
        DeviceApi.setCommon(property, value, apiCallback);
    }

    public <T extends DeviceResponse> void setFactoryReset(final ApiCallback<T> apiCallback) {
        DeviceApi.setFactoryReset(apiCallback);
    }

    public <T extends DeviceResponse> void setFormat(String param, final ApiCallback<T> apiCallback) {
        DeviceApi.setFormat(apiCallback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String pwd, final ApiCallback<T> apiCallback) {
        DeviceApi.setWifiPW(pwd, apiCallback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String ssid, final ApiCallback<T> apiCallback) {
        DeviceApi.setWiFiSSID(ssid, apiCallback);
    }
}
