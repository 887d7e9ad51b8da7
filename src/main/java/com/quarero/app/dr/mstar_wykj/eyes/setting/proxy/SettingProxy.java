/*
 * Forwards each settings request to the matching static DeviceApi call and passes the caller's
 * callback straight through, so results arrive however DeviceApi delivers them. setFactoryReset
 * never contacts the device: it reports failure with status -1 at once, on the calling thread.
 */
package com.quarero.app.dr.mstar_wykj.eyes.setting.proxy;

import com.quarero.app.dr.mstar_wykj.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingProxy {
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> apiCallback){
        DeviceApi.reconnectWifi(apiCallback);
    }
    public <T extends DeviceResponse> void setCommon(String key,String value,ApiCallback<T> apiCallback) {
        DeviceApi.setCommon(key,value,apiCallback);
    }
    public <T extends DeviceResponse> void setFactoryReset(String key,ApiCallback<T> apiCallback) {
        apiCallback.onFailure(-1,"Not Supported");
    }
    /**
     * The key argument is ignored here; DeviceApi.setFormat receives only the callback.
     */
    public <T extends DeviceResponse> void setFormat(String key,ApiCallback<T> apiCallback) {
        DeviceApi.setFormat(apiCallback);
    }
    public <T extends DeviceResponse> void setWifiPwd(String wifiPwd,ApiCallback<T> apiCallback) {
        DeviceApi.setWifiPW(wifiPwd,apiCallback);
    }
    public <T extends DeviceResponse> void setWifiSSID(String wifiSSID, ApiCallback<T> apiCallback) {
        DeviceApi.setWiFiSSID(wifiSSID,apiCallback);
    }
}
