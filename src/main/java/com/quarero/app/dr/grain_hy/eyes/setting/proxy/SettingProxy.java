/*
 * Turns setting changes into device requests. Most methods forward their string value and callback
 * to DeviceApi.setSetting under a key from Keys, so the value format is whatever the device
 * accepts, and the result arrives through the given ApiCallback. The Wi-Fi name and password share
 * one device setting, so each of their setters rebuilds the full pair from the cached
 * DeviceKit.allSettings. Format and factory reset use dedicated DeviceApi calls instead of a
 * setting key. The class keeps no mutable state, so its methods can be called in any order.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.proxy;

import com.quarero.app.dr.grain_hy.device.DeviceKit;
import com.quarero.app.dr.grain_hy.eyes.setting.config.Keys;
import com.quarero.lib.dr.res.devices.grain.device.ApiCallback;
import com.quarero.lib.dr.res.devices.grain.device.DeviceApi;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String sourceFileName = "SettingProxy.java";

    /**
     * Wifi SSID
     */
    public <T extends DeviceResponse> void setWifiSSID(String value, final ApiCallback<T> handler) {
        // The device takes SSID and password together as "ssid:password", so the new SSID is
        // joined with the cached password. With a cached password of "12345678",
        // setWifiSSID("CarCam") sends "CarCam:12345678". If the cache is stale, the old password
        // is sent back to the device.
        String valueString = value + ":" + DeviceKit.allSettings.wifiPWD;
        DeviceApi.setSetting("network_ap", valueString, handler);
    }

    /**
     * Wifi password
     */
    public <T extends DeviceResponse> void setWifiPwd(String value, final ApiCallback<T> handler) {
        // Mirror of setWifiSSID: the cached SSID is kept and only the password part changes. A
        // colon inside either part makes the combined string contain more than one colon.
        String valueString = DeviceKit.allSettings.wifiSSID + ":" + value;
        DeviceApi.setSetting("network_ap", valueString, handler);
    }

    public <T extends DeviceResponse> void reconnectWifi(final ApiCallback<T> handler) {

    }

    /**
     * 格式化
     */
    public <T extends DeviceResponse> void setFormat(final ApiCallback<T> handler) {
        // Formatting goes through setByParam, with a numeric parameter and the value "1", instead
        // of a named setting key.
        DeviceApi.setByParam(308, "1", handler);
    }

    /**
     * 出厂化
     */
    public <T extends DeviceResponse> void setFactoryReset(final ApiCallback<T> handler) {
        // Factory reset has its own DeviceApi call and takes no value.
        DeviceApi.factoryReset(handler);
    }


    /**
     * 水印开关
     */
    public <T extends DeviceResponse> void setWatermark(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_OSD, value, handler);
    }

    /**
     * 光源频率
     */
    public <T extends DeviceResponse> void setFlickerFrequency(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_FLICKER, value, handler);
    }

    /**
     * 曝光补偿
     */
    public <T extends DeviceResponse> void setExposure(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_EXPOSURE, value, handler);
    }

    /**
     * 白平衡
     */
    public <T extends DeviceResponse> void setWhiteBalance(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_WHITE_BALANCE, value, handler);
    }

    /**
     * 自动录像
     */
    public <T extends DeviceResponse> void setAutoRecording(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_AUTO_RECORDING, value, handler);
    }

    /**
     * 行车循环录像
     */
    public <T extends DeviceResponse> void setLoopingVideo(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_LOOPING_VIDEO, value, handler);
    }

    /**
     * 录像分辨率
     */
    public <T extends DeviceResponse> void setVideoRes(String value, final ApiCallback<T> handler) {
        // The resolution value is forwarded as given; it is not checked here against any list of
        // supported resolutions.
        DeviceApi.setSetting(Keys.KEY_VIDEO_RESOLUTION, value, handler);
    }

    /**
     * 拍照分辨率
     */
    public <T extends DeviceResponse> void setPhotoRes(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_PHOTO_RESOLUTION, value, handler);
    }

    /**
     * 扬声器音量
     */
    public <T extends DeviceResponse> void setSpeakVolume(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_SPEAKER_VOLUM, value, handler);
    }

    /**
     * 声音提示
     */
    public <T extends DeviceResponse> void setSoundIndicator(String value, final ApiCallback<T> handler) {
        // This key is written as a literal rather than taken from Keys, so changing
        // Keys.KEY_SOUND_INDICATOR does not affect this call.
        DeviceApi.setSetting("audio_on", value, handler);
    }

    /**
     * 电视输出
     */
    public <T extends DeviceResponse> void setAvOut(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_TV_AVOUT, value, handler);
    }

    /**
     * 画面翻转
     */
    public <T extends DeviceResponse> void setUpsidedown(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_UPSIDEDOWN, value, handler);
    }

    /**
     * 宽动态
     */
    public <T extends DeviceResponse> void setWDR(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_WDR, value, handler);
    }

    /**
     * 紧急录像碰撞感应灵敏度
     */
    public <T extends DeviceResponse> void setEmrGSensor(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_EMR_GSENSOR_SENSITIVITY, value, handler);
    }

    /**
     * 停车震动感应灵敏度
     */
    public <T extends DeviceResponse> void setParkGSensor(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_PARK_GSENSOR_SENSITIVITY, value, handler);
    }

    /**
     * 低功耗保护
     */
    public <T extends DeviceResponse> void setLowPowerProtect(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_LOW_POWER_PROTECT, value, handler);
    }

    /**
     * 低帧率录像
     */
    public <T extends DeviceResponse> void setLowFpsRecTime(String value, final ApiCallback<T> handler) {
        DeviceApi.setSetting(Keys.KEY_LOW_FPS_REC_TIME, value, handler);
    }



}
