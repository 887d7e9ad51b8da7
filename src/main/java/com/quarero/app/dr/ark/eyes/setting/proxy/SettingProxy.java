/*
 * Wraps DeviceApi requests for the settings screen and passes the caller's callback through
 * unchanged. Most setters forward a fixed numeric command code, plus the new value where one is
 * taken, through setByParam or setByCmd. The Wi-Fi name and password use dedicated DeviceApi
 * methods instead. The two SD space getters return whatever DeviceApi returns, typed to the
 * callback's response type. syncTime chains two requests, and the class keeps no mutable state.
 */
package com.quarero.app.dr.ark.eyes.setting.proxy;

import com.quarero.app.dr.ark.device.ApiCallback;
import com.quarero.app.dr.ark.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {

    private static final String FILE_NAME = "SettingProxy.java";
    //获取Sd卡剩余空间
    public <T extends DeviceResponse> T getSDFreeSpace(ApiCallback<T> callback) {
        // Hands back DeviceApi's return value directly as well as passing the callback. Free space
        // and total capacity use separate requests.
        return DeviceApi.getSDFreeSpace(callback);
    }
    //获取sdcard总容量
    public <T extends DeviceResponse> T getSDTotalSpace(ApiCallback<T> callback) {
        return DeviceApi.getSDTotalSpace(callback);
    }
    //重连Wi-Fi
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        // Commands with no value, such as this one and factory reset, go through setByCmd rather
        // than setByParam.
        DeviceApi.setByCmd(3018, callback);
    }
    //设置录制模式
    public <T extends DeviceResponse> void setAutoRecord(String autoRecord, ApiCallback<T> callback) {
        // The same code 2012 is what DrCallbackImpl.getElementKey maps to KEY_RECORD_MODE. The two
        // must change together.
        DeviceApi.setByParam(2012, autoRecord, callback);
    }
    //设置恢复出厂设置
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3011, callback);
    }
    //设置格式化
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        // Format takes no argument from the caller; the value "1" is always sent with code 3010.
        DeviceApi.setByParam(3010, "1", callback);
    }
    //设置gsensor
    public <T extends DeviceResponse> void setGSensor(String sensitivity, ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, sensitivity, callback);
    }
    //设置循环录影
    public <T extends DeviceResponse> void setLoopingVideo(String loopingVideo, ApiCallback<T> callback) {
        DeviceApi.setByParam(2003, loopingVideo, callback);
    }
    //设置移动侦测
    public <T extends DeviceResponse> void setMoveObserve(String moveObserve, ApiCallback<T> callback) {
        DeviceApi.setByParam(2006, moveObserve, callback);
    }
    //设置停车监控
    public <T extends DeviceResponse> void setMoviePark(String moviePark, ApiCallback<T> callback) {
        DeviceApi.setByParam(3038, moviePark, callback);
    }
    //设置图片分辨率
    public <T extends DeviceResponse> void setPhotoRes(String photoRes, ApiCallback<T> callback) {
        DeviceApi.setByParam(1002, photoRes, callback);
    }
    //设置声音提示
    public <T extends DeviceResponse> void setSoundIndicator(String soundIndicator, ApiCallback<T> callback) {
        DeviceApi.setByParam(2007, soundIndicator, callback);
    }
    //设置视频分辨率
    public <T extends DeviceResponse> void setVideoRes(String videoRes, ApiCallback<T> callback) {
        DeviceApi.setByParam(2002, videoRes, callback);
    }
    //设置Wdr
    public <T extends DeviceResponse> void setWDR(String WDR, ApiCallback<T> callback) {
        // Like every setByParam setter here, the string is forwarded as given, with no check of
        // its content.
        DeviceApi.setByParam(2004, WDR, callback);
    }
    //设置日期水印
    public <T extends DeviceResponse> void setWatermark(String watermark, ApiCallback<T> callback) {
        DeviceApi.setByParam(2008, watermark, callback);
    }
    //设置wifi密码
    public <T extends DeviceResponse> void setWifiPwd(String wifiPwd, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(wifiPwd, callback);
    }
    //设置wifi名称
    public <T extends DeviceResponse> void setWifiSSID(String wifiSSID, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(wifiSSID, callback);
    }
    //设置同步时间
    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback){
        // The date is sent first and the time only from the date request's onSuccess. The date
        // response itself never reaches the caller; only setDeviceTime's result is delivered to
        // callback.
        DeviceApi.setDeviceDate(new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                DeviceApi.setDeviceTime(callback);
            }

            @Override
            public void onFailure(int code, String message) {
                // If the date request fails, the time is never sent and the caller gets the date
                // failure's code and message.
                callback.onFailure(code, message);
            }
        });
    }
}
