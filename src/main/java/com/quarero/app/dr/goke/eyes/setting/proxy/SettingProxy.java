/*
 * Turns each user-facing settings change into one static DeviceApi call and hands the caller's
 * callback straight through, so success or failure is reported by DeviceApi. The class keeps no
 * fields besides a constant, so any instance can be used and calls carry no ordering requirement.
 * The generic T lets each caller choose which DeviceResponse subtype its callback receives.
 */
package com.quarero.app.dr.goke.eyes.setting.proxy;

import com.quarero.app.dr.goke.device.ApiCallback;
import com.quarero.app.dr.goke.device.DeviceApi;
import com.quarero.app.dr.goke.device.bean.DeviceResponse;
import com.quarero.app.dr.goke.device.bean.GetImageResponse;

public class SettingProxy {
    private static final String SOURCE_FILE_NAME = "SettingProxy.java";

    /**
     * 设置 WIFI 账号
     */
    public <T extends DeviceResponse> void setWifiSSID(String name, ApiCallback<T> cb) {
    }

    /**
     * 设置 WIFI 密码
     */
    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> cb) {
    }

    /**
     * 同步手机时间
     */
    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> cb) {
        // Only the callback is passed, so which time is sent to the device is decided inside
        // DeviceApi.setTime.
        DeviceApi.setTime(cb);
    }

    /**
     * 恢复出厂设置
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> cb) {
        DeviceApi.factoryReset(cb);
    }

    /**
     * 格式化 SD 卡
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> cb) {
        DeviceApi.formatSDCard(cb);
    }

    /**
     * 是否循环录像
     */
    public <T extends DeviceResponse> void setLoopingVideo(String param, ApiCallback<T> cb) {
        // The param string goes to the device unchanged; no validation or conversion happens at
        // this layer.
        DeviceApi.setLoopingVideo(param, cb);
    }

    /**
     * 设置视频分辨率
     */
    public <T extends DeviceResponse> void setVideoRes(String param, ApiCallback<T> cb) {
        DeviceApi.setVideoResolution(param, cb);
    }

    /**
     * 设置声音指示
     */
    public <T extends DeviceResponse> void setSoundIndicator(String param, ApiCallback<T> cb) {
        DeviceApi.setSoundIndicator(param, cb);
    }

    /**
     * 设置停车监控
     */
    public <T extends DeviceResponse> void setParking(String param, ApiCallback<T> cb) {
        DeviceApi.setParking(param, cb);
    }

    /**
     * 设置 gsensor
     */
    public <T extends DeviceResponse> void setGSensor(String param, ApiCallback<T> cb) {
        DeviceApi.setGSensor(param, cb);}

    /**
     * 设置开机自动录像状态
     */
    public <T extends DeviceResponse> void setAutoRecord(String param, ApiCallback<T> cb) {
        // Boot auto-record is stored through the device's record-mode setting, so this calls
        // setRecordMode rather than a dedicated auto-record call.
        DeviceApi.setRecordMode(param, cb);
    }

    /**
     * 设置画面上下颠覆
     */
    public <T extends DeviceResponse> void setUpsidedDown(GetImageResponse response, String param, ApiCallback<T> cb) {
        // The mirror setting's name is the fixed lowercase text image_mirror. It is sent as the
        // name together with param, whatever the response argument holds.
        String name = new StringBuffer()
                .append("image_mirror")
                .toString();
        DeviceApi.setUpsidedown(name, param, cb);
    }
}
