/*
 * Turns each setting change into a DeviceApi call and passes the caller's callback straight
 * through. Camera settings go through setCamParam with the current DeviceKit.workMode and a type
 * name. Shared settings go through setCommParam with only a type and a value. SD status, reset,
 * format and the Wi-Fi credentials use their own DeviceApi methods. Apart from what DeviceKit
 * holds, no state carries over between calls.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.proxy;

import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.util.HashMap;

public class SettingProxy {
    private static final String TAG = "SettingProxy.java";

    /**
     * Pairs up the arguments as key, value, key, value. An odd count returns an empty map instead
     * of dropping the last item, so ("type","AUDIO","value") yields {}. A repeated key keeps its
     * last value.
     */
    private HashMap<String, String> toParamMap(String... parameter) {
        HashMap<String, String> args = new HashMap<>();
        if (parameter.length % 2 == 1) {
            return args;
        }
        for (int i = 0; i < parameter.length; i += 2) {
            args.put(parameter[i /*key*/], parameter[i + 1] /*value*/);
        }
        return args;
    }

    public <T extends DeviceResponse> void getSDStatus(ApiCallback<T> callback) {
        DeviceApi.getSDStatus(callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.reset(callback);
    }

    public <T extends DeviceResponse> void setFlip(String value, ApiCallback<T> callback) {
        // workMode is read at the moment of the call, so a mode change in DeviceKit before this
        // call changes which mode the parameter targets.
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode, "type", "FLIP", "value", value));
    }

    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.formatSD(callback);
    }

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        // Common parameters carry no workmode, only the type and the value.
        DeviceApi.setCommParam(callback, toParamMap("type", "GSR_SENSITIVITY", "value", value));
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode, "type", "REC_SPLIT_TIME", "value", value));
    }

    public <T extends DeviceResponse> void setMoviePark(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "GSR_PARKING", "value", value));
    }

    public <T extends DeviceResponse> void setScreenOff(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "SCREEN_DORMANT", "value", value));
    }

    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "AUDIO", "value", value));
    }

    public <T extends DeviceResponse> void setTimeLapse(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "LAPSE_REC_TIME", "value", value));
    }

    public <T extends DeviceResponse> void setVideoCodec(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback,
                toParamMap("workmode", DeviceKit.workMode, "type", "ENC_PAYLOAD_TYPE", "value", value));
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode, "type", "MEDIAMODE", "value", value));
    }

    public <T extends DeviceResponse> void setVoice(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "INTELLIGENT_VOICE", "value", value));
    }


    /**
     * The password is passed as a direct argument, while the SSID below is wrapped in a parameter
     * map.
     */
    public <T extends DeviceResponse> void setWifiPwd(String password, ApiCallback<T> callback) {
        DeviceApi.setWiFiPWD(password, callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("wifissid", ssid);
        // The current password from DeviceKit is sent along with the new SSID unless disablePWD is
        // set; in that case only the SSID is sent.
        if (!DeviceKit.disablePWD) {
            args.put("wifikey", DeviceKit.wifiPWD);
        }
        DeviceApi.setWiFiSSID(args, callback);
    }

}
