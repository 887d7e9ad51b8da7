/*
 * Turns each settings change from the UI into one DeviceApi request, mostly a setSetting call that
 * pairs a fixed device key with the caller's string value. Results go back through the caller's
 * ApiCallback unchanged. The proxy reads DeviceKit.allSettings only for the Wi-Fi pair.
 */
package com.quarero.app.dr.grain.eyes.setting.proxy;

import com.quarero.app.dr.grain.device.DeviceKit;
import com.quarero.lib.dr.res.devices.grain.device.ApiCallback;
import com.quarero.lib.dr.res.devices.grain.device.DeviceApi;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String sourceFileName = "SettingProxy.java";


    /**
     * The SSID and password go to network_ap as one "ssid:password" value, so the stored SSID is
     * joined with the new password. For SSID "cam" and password "abc123", the value sent is
     * "cam:abc123". DeviceKit.allSettings must already hold the current SSID.
     */
    public <T extends DeviceResponse> void setWifiPwd(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("network_ap", DeviceKit.allSettings.wifiSSID + ":" + content, callback);
    }
    /**
     * Works like setWifiPwd the other way round: the new SSID is paired with the stored password,
     * so changing one half always resends the other.
     */
    public <T extends DeviceResponse> void setWifiSSID(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("network_ap", content + ":" + DeviceKit.allSettings.wifiPWD, callback);
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {

    }
    public <T extends DeviceResponse> void setSoundIndicator(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("audio_on", content, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("video_resolution", content, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("picture_resolution", content, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("looping_video", content, callback);
    }

    public <T extends DeviceResponse> void setExposure(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("exposure", content, callback);
    }

    public <T extends DeviceResponse> void setWhiteBalance(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("white_balance", content, callback);
    }

    public <T extends DeviceResponse> void setWDR(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("wdr", content, callback);
    }

    public <T extends DeviceResponse> void setAutoRecording(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("auto_recording", content, callback);
    }

    public <T extends DeviceResponse> void setUpsidedown(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("upsidedown", content, callback);
    }

    public <T extends DeviceResponse> void setFlickerFrequency(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("flicker_frequency", content, callback);
    }

    public <T extends DeviceResponse> void setGSensor(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("gsensor_sensitivity", content, callback);
    }

    /**
     * The watermark switch uses the osd_on key, the same string as Keys.KEY_OSD.
     */
    public <T extends DeviceResponse> void setWatermark(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("osd_on", content, callback);
    }

    public <T extends DeviceResponse> void setAvOut(String content, ApiCallback<T> callback) {
        DeviceApi.setSetting("tv", content, callback);
    }

    /**
     * Uses its own DeviceApi call and takes no value.
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.factoryReset(callback);
    }

    /**
     * Goes through setByParam with a numeric command and the value "1" instead of a named
     * setSetting key.
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.setByParam(308, "1", callback);
    }
}
