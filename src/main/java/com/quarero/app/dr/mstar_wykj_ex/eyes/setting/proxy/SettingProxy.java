/*
 * Sends single setting changes to the camera. Each method passes straight through to a static
 * DeviceApi call, most of them to setCommon with a fixed setting name and the given value, and
 * hands the caller's callback along unchanged. The class keeps no state, so calls may come in any
 * order. The response type T is chosen by the caller's callback.
 */
package com.quarero.app.dr.mstar_wykj_ex.eyes.setting.proxy;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

/**
 * 设备配置设置
 */
public class SettingProxy {
    private static final String TAG = "SettingProxy.java";

    public <T extends DeviceResponse> void setExposure(String exposure, ApiCallback<T> callback) {
        DeviceApi.setCommon("Exposure", exposure, callback);
    }

    public <T extends DeviceResponse> void setPowerSaving(String savingTime, ApiCallback<T> callback) {
        DeviceApi.setCommon("PowerSaving", savingTime, callback);
    }

    public <T extends DeviceResponse> void setMotionDetect(String time, ApiCallback<T> callback) {
        DeviceApi.setCommon("MTD", time, callback);
    }

    public <T extends DeviceResponse> void setWhiteBalance(String awb, ApiCallback<T> callback) {
        DeviceApi.setCommon("AWB", awb, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String videoRes, ApiCallback<T> callback) {
        // Setting names are sent exactly as written here. Videores and Imageres differ in case
        // from the VideoRes and ImageRes keys in the menu response.
        DeviceApi.setCommon("Videores", videoRes, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String photoRes, ApiCallback<T> callback) {
        DeviceApi.setCommon("Imageres", photoRes, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String indicator, ApiCallback<T> callback) {
        DeviceApi.setCommon("Audio", indicator, callback);
    }

    public <T extends DeviceResponse> void setFlickerFrequency(String freq, ApiCallback<T> callback) {
        DeviceApi.setCommon("Flicker", freq, callback);
    }

    public <T extends DeviceResponse> void setGSensor(String level, ApiCallback<T> callback) {
        DeviceApi.setCommon("GSensor", level, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String loop, ApiCallback<T> callback) {
        DeviceApi.setCommon("LoopingVideo", loop, callback);
    }

    /**
     * 自动关WIFI模块
     */
    public <T extends DeviceResponse> void setWifiOffTime(String time, ApiCallback<T> callback) {
        DeviceApi.setCommon("WifiOffTime", time, callback);
    }

    /**
     * 设置WIFI密码
     */
    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        // The Wi-Fi password and SSID have their own DeviceApi calls rather than going through
        // setCommon.
        DeviceApi.setWifiPW(pwd, callback);
    }

    /**
     * 设置WIFI SSID
     */
    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(ssid, callback);
    }

    /**
     * 重新连接WIFI
     */
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        // Reconnection is a separate request, and nothing here chains it after an SSID or password
        // change.
        DeviceApi.reconnectWifi(callback);
    }

    /**
     * 恢复出厂
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        // Factory reset always sends the fixed value Camera and takes no value argument.
        DeviceApi.setCommon("FactoryReset", "Camera", callback);
    }

    /**
     * 记忆卡格式化
     */
    public <T extends DeviceResponse> void setFormat(String source, ApiCallback<T> callback) {
        // The source argument is not forwarded; setFormat receives only the callback.
        DeviceApi.setFormat(callback);
    }

    /**
     * 画面翻转
     */
    public <T extends DeviceResponse> void setUpsidedown(String source, ApiCallback<T> callback) {
        DeviceApi.setCommon("UpsideDown", source, callback);
    }

    /**
     * 设置制式
     */
    public <T extends DeviceResponse> void setTVSystem(String source, ApiCallback<T> callback) {
        DeviceApi.setCommon("TVSystem", source, callback);
    }

}
