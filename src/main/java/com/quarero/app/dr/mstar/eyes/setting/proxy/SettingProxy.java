/*
 * Forwards each setting change to DeviceApi and passes the caller's ApiCallback straight through,
 * so results arrive where the caller asked. Most setters call DeviceApi.setCommon with a fixed
 * device parameter name and the raw value. The Wi-Fi, format and reconnect calls use their own
 * DeviceApi methods instead. The class holds no mutable state, so its methods can be called in any
 * order.
 */
package com.quarero.app.dr.mstar.eyes.setting.proxy;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String sourceFileName = "SettingProxy.java";

    /**
     * Takes no value, and only the callback is forwarded.
     */
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.reconnectWifi(callback);
    }

    /**
     * 闪烁频率
     */
    public <T extends DeviceResponse> void setFlickerFrequency(String value, ApiCallback<T> callback) {
        // The first argument is the parameter name the device expects. The value is sent
        // unchanged, with no format check here.
        DeviceApi.setCommon("Flicker", value, callback);
    }

    /**
     * 照片分辨率
     */
    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Imageres", value, callback);
    }

    /**
     * 视频分辨率
     */
    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Videores", value, callback);
    }

    /**
     * 重力传感器灵敏度
     */
    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("GSensor", value, callback);
    }

    /**
     * 白平衡
     */
    public <T extends DeviceResponse> void setWhiteBalance(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("AWB", value, callback);
    }

    /**
     * 曝光
     */
    public <T extends DeviceResponse> void setExposure(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Exposure", value, callback);
    }

    /**
     * 动作检测
     */
    public <T extends DeviceResponse> void setMotionDetect(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("MTD", value, callback);
    }

    /**
     * 省电
     */
    public <T extends DeviceResponse> void setPowerSaving(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("PowerSaving", value, callback);
    }

    /**
     * 电视制式
     */
    public <T extends DeviceResponse> void setTVSystem(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("TVSystem", value, callback);
    }

    /**
     * 翻转角度
     */
    public <T extends DeviceResponse> void setUpsidedown(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("UpsideDown", value, callback);
    }

    /**
     * 循环录像
     */
    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("LoopingVideo", value, callback);
    }

    /**
     * 格式化sd卡
     */
    public <T extends DeviceResponse> void setFormat(String value, ApiCallback<T> callback) {
        // The value argument is not passed on; DeviceApi.setFormat receives only the callback.
        DeviceApi.setFormat(callback);
    }

    /**
     * 恢复出厂设置（不支持）
     */
    public <T extends DeviceResponse> void setFactoryReset(String value, ApiCallback<T> callback) {
        // Reports failure with status -1 and "Not Supported" before returning, without making any
        // device request. The callback therefore runs on the caller's own thread.
        callback.onFailure(-1, "Not Supported");
    }

    /**
     * 设置wifi名称
     */
    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(value, callback);
    }

    /**
     * 设置wifi密码
     */
    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        // The password is passed on as given, with no length or character check here.
        DeviceApi.setWifiPW(pwd, callback);
    }
}
