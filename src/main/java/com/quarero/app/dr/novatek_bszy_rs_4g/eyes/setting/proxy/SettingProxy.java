/*
 * Turns each device-setting change into a call on DeviceApi. Most setters pass a fixed numeric
 * code and the caller's string value to setByParam, commands that take no value go through
 * setByCmd, and Wi-Fi name, password, date and time use their own DeviceApi methods. The proxy
 * keeps no state and never reads a response; the caller's ApiCallback, typed by the caller's
 * choice of T, receives it directly. Only syncTime chains two requests, and it issues the second
 * from inside the first one's success callback.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.proxy;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {
    private final static String fileName = "SettingProxy.java";

    /**
     * This query goes through setByCmd, the same path as commands that change the device, so its
     * result reaches the caller only through the callback's response.
     */
    public <T extends DeviceResponse> void getSDSpace(final ApiCallback<T> callback) {
        DeviceApi.setByCmd(3017, callback);
    }

    /**
     * Every setByParam setter forwards value unchanged, with no check for null or format, so the
     * caller must pass a string that is valid for that code.
     */
    public <T extends DeviceResponse> void setGSensor(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, value, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(2007, value, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(1002, value, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(2002, value, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(2003, value, callback);
    }

    public <T extends DeviceResponse> void setWDR(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(2004, value, callback);
    }

    public <T extends DeviceResponse> void setAutoRecord(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(2012, value, callback);
    }

    public <T extends DeviceResponse> void setWatermark(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(2008, value, callback);
    }


    public <T extends DeviceResponse> void setMoveObserve(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(2006, value, callback);
    }

    public <T extends DeviceResponse> void setUpgradeCheck(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(8061, value, callback);
    }

    public <T extends DeviceResponse> void setMalfunctionRemind(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(8062, value, callback);
    }

    public <T extends DeviceResponse> void setCollisionAlarm(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(8064, value, callback);
    }

    public <T extends DeviceResponse> void setDetectBattery(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(6002, value, callback);
    }

    public <T extends DeviceResponse> void setParkGSensor(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(8071, value, callback);
    }

    public <T extends DeviceResponse> void setParkingMode(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(6001, value, callback);
    }

    public <T extends DeviceResponse> void setMoviePark(String value, final ApiCallback<T> callback) {
        DeviceApi.setByParam(3038, value, callback);
    }

    /**
     * Wi-Fi name and password use named DeviceApi methods instead of a numeric code.
     */
    public <T extends DeviceResponse> void setWifiSSID(String wifiSSID, final ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(wifiSSID, callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String wifiPwd, final ApiCallback<T> callback) {
        DeviceApi.setWifiPW(wifiPwd, callback);
    }

    /**
     * 同步时间：先设置设备日期，成功后再设置设备时间
     */
    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
        // If setting the date fails, the error goes to the callback and the time is never set. On
        // success the date response is dropped, so the callback learns nothing about the date step
        // and hears only from setDeviceTime.
        DeviceApi.setDeviceDate(new ApiCallback<T>() {
            @Override
            public void onFailure(int errorId, String errorMsg) {
                callback.onFailure(errorId, errorMsg);
            }

            @Override
            public void onSuccess(T response) {
                DeviceApi.setDeviceTime(callback);
            }
        });
    }


    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3011, callback);
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback){
        DeviceApi.setByCmd(3018, callback);
    }

    /**
     * Unlike the other commands, formatting goes through setByParam with the fixed value "1"
     * instead of setByCmd.
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback){
        DeviceApi.setByParam(3010,"1",callback);
    }
}
