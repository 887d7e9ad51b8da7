/*
 * Forwards settings-screen commands to DeviceApi, and each command's result reaches the caller
 * only through the ApiCallback it supplies. Most setters pass a fixed device setting key and the
 * caller's state string to DeviceApi.setCommon. Wi-Fi credentials, factory reset, format and time
 * sync use their own DeviceApi calls instead. The class keeps no per-instance state, so any
 * instance behaves the same and calls need no particular order, except inside syncTime, which
 * chains two requests.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.proxy;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String SOURCE_FILE_NAME = "SettingProxy.java";

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.reconnectWifi(callback);
    }

    public <T extends DeviceResponse> void setCrossLine(String state, ApiCallback<T> callback) {
        // The state string is passed to the device unchanged; nothing here checks it against
        // allowed values.
        DeviceApi.setCommon("Horizon", state, callback);
    }

    public <T extends DeviceResponse> void setDetectBattery(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("VoltageDetect", state, callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setFactoryReset(callback);
    }

    public <T extends DeviceResponse> void setFlicker(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("Flicker", state, callback);
    }

    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.setFormat(callback);
    }

    public <T extends DeviceResponse> void setGSensor(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("GSensor", state, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("LoopingVideo", state, callback);
    }

    public <T extends DeviceResponse> void setMirrorFlip(String state, ApiCallback<T> callback) {
        // This is the only key in the class written as a dotted path rather than a single word, so
        // it is sent to setCommon exactly as written.
        DeviceApi.setCommon("Camera.Menu.MirrorFlip", state, callback);
    }

    public <T extends DeviceResponse> void setParkingGuard(String state, ApiCallback<T> callback) {
        // This sends the same "Timelapse" key as setTimelapse, so both methods write the same
        // device setting with whatever state they are given.
        DeviceApi.setCommon("Timelapse", state, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("Imageres", state, callback);
    }

    public <T extends DeviceResponse> void setRecStamp(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("RecStamp", state, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("SoundIndicator", state, callback);
    }

    public <T extends DeviceResponse> void setTimelapse(String state, ApiCallback<T> callback) {
        // The key here is identical to the one in setParkingGuard.
        DeviceApi.setCommon("Timelapse", state, callback);
    }

    public <T extends DeviceResponse> void setTimelapsePowerOff(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("TimelapsePowerOff", state, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("Videores", state, callback);
    }

    public <T extends DeviceResponse> void setVolume(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("Volume", state, callback);
    }

    public <T extends DeviceResponse> void setWatermark(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("VideoStamp", state, callback);
    }

    public <T extends DeviceResponse> void setWdr(String state, ApiCallback<T> callback) {
        DeviceApi.setCommon("WDR", state, callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        // The password and the SSID below go through dedicated DeviceApi calls rather than
        // setCommon, so they carry no setting key.
        DeviceApi.setWifiPW(pwd, callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(ssid, callback);
    }

    /**
     * The second request starts only after the first one succeeds, so the two never overlap. If
     * the first request fails, its error code and message go straight to the caller and no second
     * request is made. The first success response is dropped, so the caller only ever sees the
     * second one.
     */
    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
        // sets the device time twice; the second call reports to the caller
        DeviceApi.setDeviceTime(new ApiCallback<T>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(T response) {
                DeviceApi.setDeviceTime(callback);
            }
        });
    }
}
