/*
 * Turns each device setting into a numeric command code sent through DeviceApi and hands the
 * caller's callback on, so the result reaches the caller unchanged. Most setters call setByParam
 * or setByCmd directly. Video resolution, photo resolution, WDR, watermark and looping video go
 * through setParamInSession instead: it sets code 2015 to "0", sends the setting, then sets 2015
 * back to "1" before reporting. syncTime chains two calls, setting the date and then the time. The
 * class keeps no state between calls.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.proxy;

import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

//设置项代理
public class SettingProxy {

    private static final String SOURCE_FILE_NAME = "SettingProxy.java";

    //先切换模式(2015=0)，设置参数后再恢复(2015=1)
    private <T extends DeviceResponse> void setParamInSession(final int cmd, final String param, final ApiCallback<T> callback) {
        // The mode switch is asynchronous, and the setting and restore steps run only inside its
        // callback.
        DeviceApi.setByParam(2015, "0", new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // With ApiCallback.sync() the response is taken from setByParam's return value, so
                // the restore below waits for this step to finish.
                DeviceResponse actionResponse = DeviceApi.setByParam(cmd, param, ApiCallback.sync());
                //设置后，恢复录像状态
                DeviceApi.setByParam(2015, "1", ApiCallback.sync());
                if (actionResponse.isOK()) {
                    // The cast to T is unchecked, so a caller expecting a narrower response type
                    // gets whatever setByParam returned.
                    callback.onSuccess((T) actionResponse);
                } else {//API 错误
                    // The status comes from the device response, and the message names the command
                    // and value, for example "Action Failed: cmd=2002, param=1".
                    callback.onFailure(actionResponse.status, "Action Failed: cmd=" + cmd + ", param=" + param);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                // The restore is also sent when the switch to "0" fails, before the error reaches
                // the caller.
                DeviceApi.setByParam(2015, "1", ApiCallback.sync());
                callback.onFailure(error, msg);
            }
        });
    }

    public <T extends DeviceResponse> void setAutoRecord(String param, ApiCallback<T> callback) {
        // Sent directly with no 2015 mode switch, unlike the session-wrapped setters.
        DeviceApi.setByParam(2012, param, callback);
    }

    /**
     * 设置GSensor灵敏度
     *
     * @param param 灵敏度
     */
    public <T extends DeviceResponse> void setGSensor(String param, ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, param, callback);
    }

    /**
     * 设置语言
     *
     * @param param 语言
     */
    public <T extends DeviceResponse> void setLanguage(String param, ApiCallback<T> callback) {
        DeviceApi.setByParam(3008, param, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(final String param, final ApiCallback<T> callback) {
        setParamInSession(2002, param, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String param, ApiCallback<T> callback) {
        setParamInSession(1002, param, callback);
    }

    /**
     * 设置WDR
     */
    public <T extends DeviceResponse> void setWDR(String param, ApiCallback<T> callback) {
        setParamInSession(2004, param, callback);
    }

    /**
     * 获取SD卡空间
     */
    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback) {
        // setByCmd sends only the command code 3017, with no parameter value.
        DeviceApi.setByCmd(3017, callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3011, callback);
    }

    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
        // The time is set only after the date call succeeds. A date failure goes straight to the
        // caller, and the time is never sent.
        DeviceApi.setDeviceDate(new ApiCallback<T>() {
            @Override
            public void onFailure(int error, String msg) {
                callback.onFailure(error, msg);
            }

            @Override
            public void onSuccess(T t) {
                // The caller's callback gets only the time call's result. The date response is not
                // passed on.
                DeviceApi.setDeviceTime(callback);
            }
        });
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3018, callback);
    }

    /**
     * 设置自动关机
     */
    public <T extends DeviceResponse> void setAutoPowerOff(String param, ApiCallback<T> callback) {
        DeviceApi.setByParam(9993, param, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String param, ApiCallback<T> callback) {
        DeviceApi.setByParam(2007, param, callback);
    }

    /**
     * 设置水印
     */
    public <T extends DeviceResponse> void setWatermark(String param, ApiCallback<T> callback) {
        // Wrapped in the 2015 switch like the resolution and WDR setters.
        setParamInSession(2008, param, callback);
    }

    /**
     * 循环录像
     */
    public <T extends DeviceResponse> void setLoopingVideo(String param, ApiCallback<T> callback) {
        setParamInSession(2003, param, callback);
    }

    /**
     * 移动侦测
     */
    public <T extends DeviceResponse> void setMoveObserve(String param, ApiCallback<T> callback) {
        DeviceApi.setByParam(2006, param, callback);
    }

    /**
     * 停车监控
     */
    public <T extends DeviceResponse> void setParkingMonitor(String param, ApiCallback<T> callback) {
        DeviceApi.setByParam(9992, param, callback);
    }

    /**
     * 停车守卫
     */
    public <T extends DeviceResponse> void setParkingGuard(String param, ApiCallback<T> callback) {
        DeviceApi.setByParam(9991, param, callback);
    }

    public <T extends DeviceResponse> void setMoviePark(String param, ApiCallback<T> callback) {
        DeviceApi.setByParam(3038, param, callback);
    }

    /**
     * 设置Wifi SSID
     */
    public <T extends DeviceResponse> void setWifiSSID(String param, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(param, callback);
    }

    /**
     * 设置Wifi 密码
     */
    public <T extends DeviceResponse> void setWifiPwd(String param, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(param, callback);
    }

    /**
     * 格式化
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        // The value "1" is fixed, so every call sends the same request on code 3010.
        DeviceApi.setByParam(3010, "1", callback);
    }
}
