/*
 * Turns each settings change into a DeviceApi call and passes the caller's ApiCallback straight
 * through. Camera-level options go through setCamParam with a map holding the current
 * DeviceKit.workMode, an option type and the value. Device-wide options go through setCommParam
 * with only type and value. Wi-Fi, SD card, reset, clock and SD-status calls use dedicated
 * DeviceApi methods. The class keeps no state of its own: workMode, disablePWD and wifiPWD are
 * read from DeviceKit at the moment of each call, so their values at that time are what gets sent.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.proxy;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.util.HashMap;

public class SettingProxy {

    private static final String sourceFileName = SettingProxy.class.getSimpleName() + ".java";

    /**
     * Pairs consecutive arguments into key/value entries, so ("type", "OSD", "value", "1") gives
     * {type=OSD, value=1}; if a key repeats, its later value overwrites the earlier one.
     */
    private HashMap<String, String> toParamMap(String... values) {
        HashMap<String, String> map = new HashMap<>();
        // With an odd count the last key has no value, so an empty map is returned instead of
        // reading past the end of the array; for example, three arguments give {}.
        if (values.length % 2 == 1) {
            return map;
        }
        for (int i = 0; i < values.length; i += 2) {
            map.put(values[i], values[i + 1]);
        }

        return map;
    }

    // 水印
    public <T extends DeviceResponse> void setTimeWatermark(String value, ApiCallback<T> callback) {
        // workmode ties the option to the camera mode currently held in DeviceKit.workMode; if
        // that field is null, the HashMap stores a null value for it.
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode,
                "type", "OSD",
                "value", value));
    }

    // 时间缩时
    public <T extends DeviceResponse> void setTimeLapse(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode,
                "type", "REC_TYPE",
                "value", value));
    }

    // 循环录像
    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode,
                "type", "REC_SPLIT_TIME",
                "value", value));
    }

    // 视频分辨率
    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode,
                "type", "MEDIAMODE",
                "value", value));
    }

    // 视频编码
    public <T extends DeviceResponse> void setVideoCodec(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode,
                "type", "ENC_PAYLOAD_TYPE",
                "value", value));
    }

    // 防闪烁
    public <T extends DeviceResponse> void setAntiFlicker(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode,
                "type", "ANTIFLICKER",
                "value", value));
    }

    // 灵敏度(重力感应 G-Sensor)
    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        // G-sensor sensitivity goes through setCommParam with no workmode, unlike the camera
        // options above.
        DeviceApi.setCommParam(callback, toParamMap("type", "GSR_SENSITIVITY",
                "value", value));
    }

    // 延时间隔
    public <T extends DeviceResponse> void setLapseInterval(String value, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, toParamMap("workmode", DeviceKit.workMode,
                "type", "LAPSE_INTERVAL",
                "value", value));
    }

    // 时间缩时录像
    public <T extends DeviceResponse> void setLapseRecord(String value, ApiCallback<T> callback) {
        // Unlike LAPSE_INTERVAL, LAPSERECORD goes through setCommParam, so it carries no workmode.
        DeviceApi.setCommParam(callback, toParamMap("type", "LAPSERECORD",
                "value", value));
    }

    // 开机提示音
    public <T extends DeviceResponse> void setBootSound(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "BOOTSOUND",
                "value", value));
    }

    // 停车录像
    public <T extends DeviceResponse> void setMoviePark(String value, ApiCallback<T> callback) {
        // The parking-recording setting is sent under the type GSR_PARKING.
        DeviceApi.setCommParam(callback, toParamMap("type", "GSR_PARKING",
                "value", value));
    }

    // 屏幕休眠
    public <T extends DeviceResponse> void setScreenOff(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "SCREEN_DORMANT",
                "value", value));
    }

    // 语音提示
    public <T extends DeviceResponse> void setSpeech(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "SPEECH",
                "value", value));
    }

    // 音频指示
    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "AUDIO",
                "value", value));
    }

    // 扬声器音量
    public <T extends DeviceResponse> void setSoundVolume(String value, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, toParamMap("type", "VOLUME",
                "value", value));
    }

    // WiFi SSID
    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        // The new SSID is sent together with the stored DeviceKit.wifiPWD unless
        // DeviceKit.disablePWD is true, in which case only wifissid is in the map.
        HashMap<String, String> map = new HashMap<>();
        map.put("wifissid", value);
        if (!DeviceKit.disablePWD) {
            map.put("wifikey", DeviceKit.wifiPWD);
        }
        DeviceApi.setWiFiSSID(map, callback);
    }

    // WiFi PWD
    public <T extends DeviceResponse> void setWifiPwd(String value, ApiCallback<T> callback) {
        // The password is passed to DeviceApi as a plain string rather than a map, and this method
        // does not update DeviceKit.wifiPWD.
        DeviceApi.setWiFiPWD(value, callback);
    }

    // SD格式化
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        // Formatting and factory reset take no value; the callback is their only argument.
        DeviceApi.formatSD(callback);
    }

    // 恢复出厂设置
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.reset(callback);
    }

    // 设置时间
    public <T extends DeviceResponse> void syncTime(ApiCallback<T> callback) {
        // No time value is passed in here; setDeviceTime receives only the callback.
        DeviceApi.setDeviceTime(callback);
    }

    /**
     * A status query rather than a setting; like the setters, it only forwards the callback.
     */
    public <T extends DeviceResponse> void getSDStatus(ApiCallback<T> callback) {
        DeviceApi.getSDStatus(callback);
    }
}
