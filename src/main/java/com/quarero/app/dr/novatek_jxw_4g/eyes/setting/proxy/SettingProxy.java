/*
 * Turns each setting change into a DeviceApi call with a numeric code and the caller's string
 * value, and passes the caller's callback along so the result reaches it. Most setters call
 * setByParam or setByCmd directly. Looping video, photo and video resolution, WDR and watermark go
 * through setParamSynced instead, which sends the 2015 steps around the change. syncTime chains
 * two calls: it sets the time only after setting the date succeeds. The class holds no mutable
 * state, so one instance can serve any number of calls.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.proxy;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {

    private static final String SOURCE_FILE = "SettingProxy" + ".java";

    public SettingProxy() {
    }

    /**
     * Like the other setters, this passes the value through without checking it, so the caller
     * must supply a value the device accepts.
     */
    public <T extends DeviceResponse> void setAutoPowerOff(String profile, ApiCallback<T> apiCallBack) {
        DeviceApi.setByParam(9993, profile, apiCallBack);
    }

    public <T extends DeviceResponse> void setAutoRecord(String profile, ApiCallback<T> apiCallback) {
        DeviceApi.setByParam(2012, profile, apiCallback);
    }

    /**
     * Uses setByCmd, which takes no value, unlike the setByParam setters.
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3011, callback);
    }

    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        // Always sends the fixed value "1"; the caller cannot choose a value.
        DeviceApi.setByParam(3010, "1", callback);
    }


    public <T extends DeviceResponse> void setGSensor(String profile, ApiCallback<T> apiCallback) {
        DeviceApi.setByParam(2011, profile, apiCallback);
    }


    public <T extends DeviceResponse> void setLanguage(String profile, ApiCallback<T> apiCallBack) {
        DeviceApi.setByParam(3008, profile, apiCallBack);
    }


    public <T extends DeviceResponse> void setLoopingVideo(String profile, ApiCallback<T> apiCallback) {
        // Goes through setParamSynced rather than calling setByParam directly, so the 2015 "0" and
        // "1" steps run around the change.
        setParamSynced(2003, profile, apiCallback);
    }

    public <T extends DeviceResponse> void setMoveObserve(String profile, ApiCallback<T> apiCallBack) {
        DeviceApi.setByParam(2006, profile, apiCallBack);
    }

    public <T extends DeviceResponse> void setMoviePark(String profile, ApiCallback<T> apiCallBack) {
        DeviceApi.setByParam(3038, profile, apiCallBack);
    }

    public <T extends DeviceResponse> void setParkingGuard(String profile, ApiCallback<T> apiCallback) {
        DeviceApi.setByParam(3101, profile, apiCallback);
    }

    public <T extends DeviceResponse> void setParkingMonitor(String profile, ApiCallback<T> apiCallBack) {
        DeviceApi.setByParam(9968, profile, apiCallBack);
    }


    public <T extends DeviceResponse> void setPhotoRes(String profile, ApiCallback<T> apiCallback) {
        setParamSynced(1002, profile, apiCallback);
    }


    public <T extends DeviceResponse> void setSoundIndicator(String profile, ApiCallback<T> apiCallback) {
        DeviceApi.setByParam(2007, profile, apiCallback);
    }

    public <T extends DeviceResponse> void setSpeakerVolume(String profile, ApiCallback<T> apiCallBack) {
        DeviceApi.setByParam(9952, profile, apiCallBack);
    }

    public <T extends DeviceResponse> void setVideoRes(final String profile, final ApiCallback<T> apiCallBack) {
        setParamSynced(2002, profile, apiCallBack);
    }

    public <T extends DeviceResponse> void setWDR(final String profile, final ApiCallback<T> apiCallBack) {
        setParamSynced(2004, profile, apiCallBack);
    }

    public <T extends DeviceResponse> void setWatermark(String profile, ApiCallback<T> apiCallback) {
        setParamSynced(2008, profile, apiCallback);
    }


    public <T extends DeviceResponse> void setWifiPwd(String profile, ApiCallback<T> apiCallBack) {
        // Wi-Fi credentials use dedicated DeviceApi methods rather than a numeric code.
        DeviceApi.setWifiPW(profile, apiCallBack);
    }

    public <T extends DeviceResponse> void setWifiSSID(String profile, ApiCallback<T> apiCallBack) {
        DeviceApi.setWiFiSSID(profile, apiCallBack);
    }

    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> apiCallback) {
        // Setting the date comes first. The caller's callback is never given the date response: it
        // gets either the date failure or whatever the time call reports.
        DeviceApi.setDeviceDate(new ApiCallback<T>() {
            @Override
            public void onFailure(int error, String msg) {

                apiCallback.onFailure(error, msg);
            }

            @Override
            public void onSuccess(T t) {

                DeviceApi.setDeviceTime(apiCallback);
            }
        });
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> apiCallBack) {

        DeviceApi.setByCmd(3018, apiCallBack);
    }

    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> apiCallBack) {
        // This query is sent through setByCmd like a setting, and the space information arrives
        // only through the callback as T.
        DeviceApi.setByCmd(3017, apiCallBack);

    }

    /**
     * Sends command 2015 with "0" first, then the given setting, and afterwards
     * command 2015 with "1" again, also when the first step fails.
     */
    private <T extends DeviceResponse> void setParamSynced(final int cmd, final String profile, final ApiCallback<T> apiCallBack) {
        // The outer callback is typed DeviceResponse, not T, because the response to the "0" step
        // is never passed on to the caller.
        DeviceApi.setByParam(2015, "0", new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // Called with ApiCallback.sync(), setByParam returns the response, so it can be
                // checked inline within this callback.
                DeviceResponse actionResponse = DeviceApi.setByParam(cmd, profile, ApiCallback.sync());
                // The "1" step is sent before the result is examined, so it runs whether the
                // change succeeded or not, and its own response is ignored.
                DeviceApi.setByParam(2015, "1", ApiCallback.sync());
                if (actionResponse.isOK()) {
                    apiCallBack.onSuccess((T) actionResponse);
                } else {
                    // The device status becomes the error code. For example, a rejected change
                    // with code 2002 and value "x" reports "Action Failed: cmd=2002, param=x".
                    apiCallBack.onFailure(actionResponse.status, "Action Failed: cmd=" + cmd + ", param=" + profile);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On this path the requested change is never sent; only the "1" step runs before
                // the original error is forwarded.
                DeviceApi.setByParam(2015, "1", ApiCallback.sync());
                apiCallBack.onFailure(errorCode, errorMsg);
            }
        });
    }
}
