/*
 * Turns each camera setting change into a device request. Most setters pass a fixed device command
 * name and the caller's value to DeviceApi.setCommon, and the result comes back through the given
 * ApiCallback. The command names often differ from the method names, for example sound indicator
 * maps to "MovieAudio" and white balance to "AWB". Format, Wi-Fi and reconnect calls use their own
 * DeviceApi methods, and factory reset never reaches the device.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.proxy;

import com.quarero.app.dr.mstar_lutu.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String sourceFileName = "SettingProxy.java";

    /********************************************* Photo Setting *******************************************/

    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        // The value string is forwarded as given; no check is made here that the device accepts
        // it.
        DeviceApi.setCommon("Imageres", value, callback);
    }

    public <T extends DeviceResponse> void setExposure(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Exposure", value, callback);
    }

    public <T extends DeviceResponse> void setWhiteBalance(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("AWB", value, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Videores", value, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("LoopingVideo", value, callback);
    }

    public <T extends DeviceResponse> void setMotionDetect(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("MTD", value, callback);
    }

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("GSensor", value, callback);
    }

    public <T extends DeviceResponse> void setPowerSaving(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("PowerSaving", value, callback);
    }

    public <T extends DeviceResponse> void setFlickerFrequency(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Flicker", value, callback);
    }

    public <T extends DeviceResponse> void setTVSystem(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("TVSystem", value, callback);
    }

    public <T extends DeviceResponse> void setUpsidedown(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("UpsideDown", value, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        // The sound indicator setting is sent under the device command "MovieAudio".
        DeviceApi.setCommon("MovieAudio", value, callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(String value, ApiCallback<T> callback) {
        // The call fails at once with error type -1 and never contacts the device, whatever value
        // is passed.
        callback.onFailure(-1, "Not Supported");
    }


    public <T extends DeviceResponse> void setFormat(String value, ApiCallback<T> callback) {
        // The value parameter is ignored; the format request carries only the callback.
        DeviceApi.setFormat(callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(pwd, callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(ssid, callback);
    }

    /**
     * Takes no value; only the callback is forwarded to DeviceApi.
     */
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.reconnectWifi(callback);
    }
}
