/*
 * Maps each settings action onto one DeviceApi call, so a caller picks a setting by method and
 * passes its value as a string. Most setters hand a fixed key from Keys plus the value to the
 * generic setCommon call. Format, reset, Wi-Fi reconnect, SSID and password use their own
 * DeviceApi methods. The class keeps no per-instance state, and results reach the caller only
 * through the supplied callback.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.proxy;

import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_DateLogoStamp;
import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_Flicker;
import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_GSensor;
import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_LoopingVideo;
import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_PowerOnGSensor;
import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_SoundRecord;
import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_Timelapse;
import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_TimelapseTime;
import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_VideoRes;
import static com.quarero.app.dr.mstar_llht.eyes.setting.config.Keys.KEY_VoiceSwitch;

import com.quarero.lib.dr.res.devices.mstar_llht.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar_llht.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

/**
 * Thin setters that forward each setting to DeviceApi under its key, with results reported through
 * the callback.
 */
public class SettingProxy {
    private static final String LOG_TAG = "SettingProxy.java";

    /**
     * Takes no value, unlike the setters below; only the callback is passed on.
     */
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.reconnectWifi(callback);
    }

    public <T extends DeviceResponse> void setGSensor(String val, ApiCallback<T> callback) {

        // The value string is forwarded as given, with no check here that it is an option the
        // device accepts.
        DeviceApi.setCommon(KEY_GSensor, val, callback);
    }

    public <T extends DeviceResponse> void setFlickerFrequency(String val, ApiCallback<T> callback) {

        DeviceApi.setCommon(KEY_Flicker, val, callback);
    }

    public <T extends DeviceResponse> void setDateLogoStamp(String val, ApiCallback<T> callback) {

        DeviceApi.setCommon(KEY_DateLogoStamp, val, callback);
    }

    public <T extends DeviceResponse> void setPowerOnGSensor(String val, ApiCallback<T> callback) {

        DeviceApi.setCommon(KEY_PowerOnGSensor, val, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String val, ApiCallback<T> callback) {

        // The setCommon setters differ only in the key they pass.
        DeviceApi.setCommon(KEY_VideoRes, val, callback);
    }

    public <T extends DeviceResponse> void setSoundRecord(String val, ApiCallback<T> callback) {

        DeviceApi.setCommon(KEY_SoundRecord, val, callback);
    }

    public <T extends DeviceResponse> void setVoiceSwitch(String val, ApiCallback<T> callback) {

        DeviceApi.setCommon(KEY_VoiceSwitch, val, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String val, ApiCallback<T> callback) {

        DeviceApi.setCommon(KEY_LoopingVideo, val, callback);
    }

    /**
     * Format and factory reset take no value. val is kept only so every setter has the same
     * signature.
     */
    public <T extends DeviceResponse> void setFormat(String val, ApiCallback<T> callback) {

        DeviceApi.setFormat(callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(String val, ApiCallback<T> callback) {

        // val is ignored here too, and reset goes through DeviceApi.reset rather than setCommon.
        DeviceApi.reset(callback);
    }

    public <T extends DeviceResponse> void setTimelapse(String val, ApiCallback<T> callback) {

        // TimelapseListener calls this with the id picked in the dialog, and TimelapseCallback
        // stores that same id in DeviceKit on success.
        DeviceApi.setCommon(KEY_Timelapse, val, callback);
    }

    public <T extends DeviceResponse> void setTimelapseTime(String val, ApiCallback<T> callback) {

        // Uses a key separate from setTimelapse, so the mode and its time are sent as two
        // independent calls.
        DeviceApi.setCommon(KEY_TimelapseTime, val, callback);
    }

    /**
     * SSID and password use dedicated DeviceApi calls, not the generic key/value setter.
     */
    public <T extends DeviceResponse> void setWifiSSID(String val, ApiCallback<T> callback) {

        // The SSID is forwarded unchanged, with no trimming or length check here.
        DeviceApi.setWiFiSSID(val, callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String val, ApiCallback<T> callback) {

        // The password is forwarded unchanged through setWifiPW.
        DeviceApi.setWifiPW(val, callback);
    }
}
