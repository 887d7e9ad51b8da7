/*
 * Turns each setting change into a device API request: each single-value setter packs a type name
 * and value into a parameter map and sends it through DeviceApi, whose callback receives the
 * response. Camera parameters go through setCamParam and also carry DeviceKit.workMode, read at
 * call time, while common parameters go through setCommParam without it. SD card, reset, time and
 * Wi-Fi calls hand straight over to their own DeviceApi methods.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.proxy;

import com.quarero.app.dr.hisilicon.device.DeviceKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.util.HashMap;

public class SettingProxy {

    private final static String SOURCE_FILE_NAME = "SettingProxy.java";


    // 按 key, value 成对组装参数，数量为奇数时返回空表
    private HashMap<String,String> buildParams(String ...keyValues) {
        // Example: ("type","AUDIO","value","1") yields {type=AUDIO, value=1}; a key repeated later
        // in the list overwrites the earlier value, since HashMap keeps one entry per key.
        String key,value;
        HashMap<String,String> params = new HashMap<>();
        if(keyValues.length % 2 == 1){

            return params;
        }
        // Reading keyValues[i+1] cannot run past the end only because the odd-length case has
        // already returned.
        for (int i = 0;i<keyValues.length;i+=2){
            key = keyValues[i];
            value = keyValues[i+1];

            params.put(key,value);
        }
        return params;
    }

    /**
     * 设置分辨率
     */
    public <T extends DeviceResponse> void setVideoRes(String param, ApiCallback<T> callback) {
        // workmode is read from DeviceKit on each call, so the request carries whatever value that
        // field holds at that moment.
        DeviceApi.setCamParam(callback,buildParams("workmode", DeviceKit.workMode,"type","MEDIAMODE","value",param));
    }

    public <T extends DeviceResponse> void setVideoCodec(String param, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback,buildParams("workmode", DeviceKit.workMode,"type","ENC_PAYLOAD_TYPE","value",param));
    }

    public <T extends DeviceResponse> void setGSensor(String param, ApiCallback<T> callback) {
        // Unlike the camera setters, common parameters are built without workmode and sent through
        // setCommParam.
        DeviceApi.setCommParam(callback,buildParams("type","GSR_SENSITIVITY","value",param));
    }

    public <T extends DeviceResponse> void setScreenOff(String  param, final ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback,buildParams("type","SCREEN_DORMANT","value",param));
    }

    public <T extends DeviceResponse> void setAntiFlicker(String param, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback,buildParams("workmode", DeviceKit.workMode,"type","ANTIFLICKER","value",param));
    }

    public <T extends DeviceResponse> void setMoviePark(String param, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback,buildParams("type","GSR_PARKING","value",param));
    }

    public <T extends DeviceResponse> void setSoundIndicator(String param, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type","AUDIO","value",param));
    }

    public <T extends DeviceResponse> void setLoopingVideo(String param, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback,buildParams("workmode", DeviceKit.workMode,"type","REC_SPLIT_TIME","value",param));
    }

    public <T extends DeviceResponse> void setSoundVolume(String param, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type","VOLUME","value",param));
    }

    public <T extends DeviceResponse> void setBootSound(String param, ApiCallback<T> callback) {
        DeviceApi.setCommParam(callback, buildParams("type","BOOTSOUND","value",param));
    }

    public <T extends DeviceResponse> void setTimeWatermark(String param, ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback,buildParams("workmode", DeviceKit.workMode,"type","OSD","value",param));
    }

    public <T extends DeviceResponse> void setTimeLapse(String  param, final ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback,buildParams("workmode", DeviceKit.workMode,"type","REC_TYPE","value",param));
    }

    public <T extends DeviceResponse> void setLapseInterval(String  param, final ApiCallback<T> callback) {
        DeviceApi.setCamParam(callback,buildParams("workmode", DeviceKit.workMode,"type","LAPSE_INTERVAL","value",param));
    }

    /**
     * This and the next three calls pass only the callback on to DeviceApi, with no parameter map.
     */
    public <T extends DeviceResponse> void getSDStatus(ApiCallback<T> callback) {
        DeviceApi.getSDStatus(callback);
    }
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.formatSD(callback);
    }
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.reset(callback);
    }
    public <T extends DeviceResponse> void syncTime(ApiCallback<T> callback) {
        DeviceApi.setDeviceTime(callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String  ssid, ApiCallback<T> callback) {
        // The map is built here rather than through buildParams because the key entry is optional.
        HashMap<String,String> params = new HashMap<>();
        params.put("wifissid",ssid);
        // When DeviceKit.disablePWD is false, the current DeviceKit.wifiPWD is sent along with the
        // new SSID; when it is true, only the SSID goes out.
        if(!DeviceKit.disablePWD){
            params.put("wifikey",DeviceKit.wifiPWD);
        }
        DeviceApi.setWiFiSSID(params,callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        // The new password string is passed straight to DeviceApi, not wrapped in a parameter map.
        DeviceApi.setWiFiPWD(pwd, callback);
    }
}
