/*
 * Turns each device setting change or query into one DeviceApi call that carries a fixed numeric
 * code. Calls go either through setByParam with a string value or through setByCmd with none, and
 * the caller's ApiCallback is passed straight on, so the response or failure reaches the caller
 * unchanged. Only syncTime chains two calls. The class keeps no state. Ten of its codes are the
 * ones DrCallbackImpl.getElementKey maps to settings keys, for example 2004 to "wdr" for setWDR.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.proxy;

import com.quarero.app.dr.novatek_bszy_bsj.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String TAG = "SettingProxy.java";

    /**
     * The date is sent first, and the time is sent only after the date succeeds, using the
     * caller's callback. The caller therefore sees either the time call's outcome or the date
     * call's failure, and in the failure case the time is never sent. The date call's own response
     * is dropped.
     */
    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
        //同步时间
        DeviceApi.setDeviceDate(new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                DeviceApi.setDeviceTime(callback);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                callback.onFailure(errorCode, error);
            }
        });
    }

    /**
     * Format sends code 3010 with the fixed value "1" rather than a value from the caller.
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.setByParam(3010, "1", callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3011, callback);
    }

    /**
     * setByCmd sends a code with no value. That path serves this query as well as factory reset
     * and Wi-Fi reconnect, so any figure the device returns arrives only in the response handed to
     * callback.
     */
    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3017, callback);
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3018, callback);
    }

    /**
     * The SSID and the password go through dedicated DeviceApi calls rather than a numeric code.
     */
    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(value, callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String value, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(value, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(1002, value, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2002, value, callback);
    }

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, value, callback);
    }

    /**
     * getElementKey maps code 2012 to "record_mode" and code 2008 (setWatermark below) to
     * "timestamp", so these two methods pair with those keys.
     */
    public <T extends DeviceResponse> void setAutoRecord(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2012, value, callback);
    }

    public <T extends DeviceResponse> void setWatermark(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2008, value, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String data, ApiCallback<T> callback) {
        DeviceApi.setByParam(2003, data, callback);
    }

    public <T extends DeviceResponse> void setTimeLapse(String data, ApiCallback<T> callback) {
        //延时录像
        DeviceApi.setByParam(6001, data, callback);
    }

    public <T extends DeviceResponse> void setWDR(String data, ApiCallback<T> callback) {
        //宽动态
        DeviceApi.setByParam(2004, data, callback);
    }

    public <T extends DeviceResponse> void setMoveObserve(String data, ApiCallback<T> callback) {
        //移动侦测录像
        DeviceApi.setByParam(2006, data, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String data, ApiCallback<T> callback) {
        //声音指示
        DeviceApi.setByParam(2007, data, callback);
    }

    public <T extends DeviceResponse> void setMoviePark(String data, ApiCallback<T> callback) {
        //Park模式
        DeviceApi.setByParam(3038, data, callback);
    }

}
