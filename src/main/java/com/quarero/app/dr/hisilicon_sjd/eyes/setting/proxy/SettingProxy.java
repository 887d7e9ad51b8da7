/*
 * Wraps the DeviceApi calls behind the settings screen. Each setter turns one value into a request
 * and passes the caller's callback straight through, so results arrive however DeviceApi delivers
 * them. General settings go through setCommParam with a type/value pair. Camera settings go
 * through setCamParam and also carry the work mode cached in DeviceKit. Wi-Fi, SD card and reset
 * requests use their own DeviceApi calls.
 */
package com.quarero.app.dr.hisilicon_sjd.eyes.setting.proxy;

import com.quarero.app.dr.hisilicon_sjd.device.DeviceKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.util.HashMap;

public class SettingProxy {
    private static final String FILE_NAME = "SettingProxy.java";

    /**
     * Pairs the arguments as key, value, key, value; for example ("type", "AUDIO", "value", "1")
     * gives {type=AUDIO, value=1}.
     */
    private HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> map = new HashMap<>();
        // An odd count can't be paired, so it yields an empty map instead of reading past the end;
        // an even count, zero included, is read two at a time.
        if (params.length % 2 != 1) {
            for (int i = 0; i < params.length; ) {
                map.put(params[i], params[i + 1]);
                i += 2;
            }
        }
        return map;
    }

    public <T extends DeviceResponse> void getSDStatus(ApiCallback<T> callback) {
        DeviceApi.getSDStatus(callback);
    }

    //恢复出厂设置
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.reset(callback);
    }

    //格式化sd卡
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.formatSD(callback);
    }

    //重力感应
    public <T extends DeviceResponse> void setGSensor(String gSensor, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "GSR_SENSITIVITY", "value", gSensor));
    }

    //循环录像
    public <T extends DeviceResponse> void setLoopingVideo(String loopingVideo, ApiCallback<T> callback) {
        // DeviceKit.workMode is set by DrCallbackImpl after a confirmed mode switch and on each OK
        // heartbeat, so the request carries that mode; switch modes first if the setting is meant
        // for another one.
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "REC_SPLIT_TIME", "value", loopingVideo));
    }

    //停车监控
    public <T extends DeviceResponse> void setMoviePark(String moviePark, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "GSR_PARKING", "value", moviePark));
    }

    //锁屏
    public <T extends DeviceResponse> void setScreenOff(String screenOff, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "SCREEN_DORMANT", "value", screenOff));
    }

    //声音提示
    public <T extends DeviceResponse> void setSoundIndicator(String soundIndicator, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "AUDIO", "value", soundIndicator));
    }

    //延时拍摄
    public <T extends DeviceResponse> void setTimeLapse(String timeLapseVideo, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type", "LAPSE_REC_TIME", "value", timeLapseVideo));
    }

    //视频编码
    public <T extends DeviceResponse> void setVideoCodec(String videoCodec, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "ENC_PAYLOAD_TYPE", "value", videoCodec));
    }

    //视频分辨率
    public <T extends DeviceResponse> void setVideoRes(String videoRes, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback, buildParams("workmode", DeviceKit.workMode, "type", "MEDIAMODE", "value", videoRes));
    }

    //设置wifi密码
    public <T extends DeviceResponse> void setWifiPwd(String wifiPwd, ApiCallback<T> callback) {
        DeviceApi.setWiFiPWD(wifiPwd, callback);
    }

    //设置wifi的SSID
    public <T extends DeviceResponse> void setWifiSSID(String wifissid, ApiCallback<T> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("wifissid", wifissid);
        // The cached password is sent again with the new SSID unless DeviceKit.disablePWD is set,
        // in which case only the SSID goes out.
        if (!DeviceKit.disablePWD) map.put("wifikey", DeviceKit.wifiPWD);
        DeviceApi.setWiFiSSID(map, callback);
    }
}
