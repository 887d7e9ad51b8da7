/*
 * Turns single setting changes into device API calls, and each result comes back only through the
 * caller's ApiCallback. Camera settings are packed by buildParams with the current
 * DeviceKit.workMode, a type and a value, then sent through setCamParam. General settings send
 * only type and value through setCommParam. SD format, factory reset, SD status, Wi-Fi and clock
 * sync go straight to their DeviceApi calls. No method returns a value or keeps state of its own.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.proxy;

import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.util.HashMap;

public class SettingProxy {
    private static final String SOURCE_FILE="SettingProxy.java";

    // Pairs up key/value arguments; an odd count yields an empty map.
    private HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> map = new HashMap<>();

        if (params.length % 2 == 1) {
            return map;
        }

        // HashMap.put replaces earlier entries, so a repeated key keeps its last value; for
        // example ("type","A","type","B") leaves type=B.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return map;
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        // Sends {workmode, type=MEDIAMODE, value}. The workmode is read from DeviceKit when the
        // call is made, so the value applies to whatever mode DeviceKit holds at that moment.
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "MEDIAMODE", "value", value));
    }

    public <T extends DeviceResponse> void setVideoCodec(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "ENC_PAYLOAD_TYPE", "value", value));
    }

    public <T extends DeviceResponse> void setTimeWatermark(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "OSD", "value", value));
    }

    public <T extends DeviceResponse> void setTimeLapse(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "REC_TYPE", "value", value));
    }

    public <T extends DeviceResponse> void setLapseInterval(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "LAPSE_INTERVAL", "value", value));
    }

    public <T extends DeviceResponse> void setAntiFlicker(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "ANTIFLICKER", "value", value));
    }

    public <T extends DeviceResponse> void setGuardTime(String value, ApiCallback<T> callback) {
        // General parameters carry no workmode, only type=GUARD_TIME and the value.
        DeviceApi.setCommParam(callback, buildParams("type", "GUARD_TIME", "value", value));
    }

    public <T extends DeviceResponse> void setGuardFps(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "GUARD_FPS", "value", value));
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        // Loop length maps to REC_SPLIT_TIME. As a camera parameter, it is tied to the current
        // workmode.
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "REC_SPLIT_TIME", "value", value));
    }

    public <T extends DeviceResponse> void setSoundVolume(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "VOLUME", "value", value));
    }

    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "AUDIO", "value", value));
    }

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "GSR_SENSITIVITY", "value", value));
    }

    public <T extends DeviceResponse> void setMoviePark(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "GSR_PARKING", "value", value));
    }

    public <T extends DeviceResponse> void setScreenOff(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "SCREEN_DORMANT", "value", value));
    }

    public <T extends DeviceResponse> void setBootSound(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "BOOTSOUND", "value", value));
    }

    /**
     * Takes no value, because formatting is a single action passed straight to DeviceApi.formatSD.
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.formatSD(callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.reset(callback);
    }

    public <T extends DeviceResponse> void getSDStatus(ApiCallback<T> callback) {
        DeviceApi.getSDStatus(callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("wifissid", ssid);
        // The key is added only when DeviceKit.disablePWD is false. It uses the password stored in
        // DeviceKit.wifiPWD, not a method argument, so an SSID change also resends the current
        // password.
        if (!DeviceKit.disablePWD) {
            params.put("wifikey", DeviceKit.wifiPWD);
        }
        DeviceApi.setWiFiSSID(params, callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        // Unlike setWifiSSID, the password goes to DeviceApi as a plain string, not a map.
        DeviceApi.setWiFiPWD(pwd, callback);
    }

    public <T extends DeviceResponse> void syncTime(ApiCallback<T> callback) {
        // Takes no time argument; DeviceApi.setDeviceTime receives only the callback.
        DeviceApi.setDeviceTime(callback);
    }

}
