/*
 * Forwards camera setting changes to DeviceApi, each method handing its caller's ApiCallback
 * straight through so the caller gets the device's answer. Most setters send the given value under
 * a fixed setting key through DeviceApi.setCommon. Wi-Fi reconnect, Wi-Fi name and password,
 * factory reset and format each use their own DeviceApi call. The class keeps no state of its own,
 * so the methods can be called in any order.
 */
package com.quarero.app.dr.mstar_oli.eyes.setting.proxy;

import com.quarero.app.dr.mstar_oli.device.DeviceApi;
import com.quarero.app.dr.mstar_oli.device.DeviceKit;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingProxy {

    private static final String fileName = SettingProxy.class.getSimpleName() + ".java";

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.reconnectWifi(callback);
    }

    public <T extends DeviceResponse> void setEdog(String value, ApiCallback<T> callback) {
        // The value string goes to the device unchanged, with no range or format check here, so
        // the caller must pass a value the device accepts for this key.
        DeviceApi.setCommon("Edog", value, callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setFactoryReset(callback);
    }

    public <T extends DeviceResponse> void setFlicker(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Flicker", value, callback);
    }

    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.setFormat(callback);
    }

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("GSensor", value, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        // Looping video length is sent under the device key VideoClipTime, not under a key named
        // after the method.
        DeviceApi.setCommon("VideoClipTime", value, callback);
    }

    public <T extends DeviceResponse> void setMirrorFlip(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Camera.Menu.MirrorFlip", value, callback);
    }

    public <T extends DeviceResponse> void setParkingGuard(String value, ApiCallback<T> callback) {
        // The key depends on the loaded device settings. When DeviceKit.settings.isParkingGuard is
        // true the value goes under ParkingGuard, otherwise under ParkingMonitor, so settings must
        // be loaded before this is called.
        DeviceApi.setCommon(DeviceKit.settings.isParkingGuard ? "ParkingGuard" : "ParkingMonitor", value, callback);
    }

    public <T extends DeviceResponse> void setRecStamp(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("RecStamp", value, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        // The sound indicator setting maps to the SoundRecord key.
        DeviceApi.setCommon("SoundRecord", value, callback);
    }

    public <T extends DeviceResponse> void setSpeechRecognition(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("SpeechRecognition", value, callback);
    }

    public <T extends DeviceResponse> void setTimelapse(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Timelapse", value, callback);
    }

    public <T extends DeviceResponse> void setTimelapsePowerOff(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("TimelapsePowerOff", value, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Videores", value, callback);
    }

    public <T extends DeviceResponse> void setVolume(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Volume", value, callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String value, ApiCallback<T> callback) {
        // Wi-Fi password and name use dedicated DeviceApi calls instead of setCommon.
        DeviceApi.setWifiPW(value, callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(value, callback);
    }
}
