/*
 * Sends settings commands to the device. Each method passes a fixed numeric command code to
 * DeviceApi, plus the caller's string value for setters, and hands the caller's callback straight
 * through, so the device reply goes to the caller. The class keeps no state, so calls need no
 * particular order; only setFactoryReset chains two requests. Many codes match the ones
 * DrCallbackImpl.getElementKey maps to Keys names, such as 2003 to KEY_LOOPING_VIDEO.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.proxy;

import com.quarero.app.dr.novatek_wh.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

/**
 * 设置 cmd 传输
 */
public class SettingProxy {
    private static final String SOURCE_FILE = "SettingProxy.java";

    /**
     * 获取sd卡空间
     */
    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback) {
        // Takes no value: the command code alone is the request, and the reply is delivered to
        // callback as type T.
        DeviceApi.setByCmd(3017, callback);
    }

    /**
     * 重连wifi
     */
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3018, callback);
    }

    /**
     * 设置自动录像
     */
    public <T extends DeviceResponse> void setAutoRecord(String value, ApiCallback<T> callback) {
        // Code 2012 is the one DrCallbackImpl.getElementKey maps to KEY_RECORD_MODE, so this
        // setter and the record mode setting share a key.
        DeviceApi.setByParam(2012, value, callback);
    }

    /**
     * 恢复出厂设置
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        final ApiCallback<T> uiCallback = callback;
        // The reset is sent only after live view has started. If starting it fails, the caller
        // gets that error and the reset command is never sent.
        DeviceApi.startLiveView(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                uiCallback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // Reuses the caller's callback, so the caller receives the reply to the reset
                // itself, not the live-view reply.
                DeviceApi.setByCmd(3011, uiCallback);
            }
        });
    }

    /**
     * format sdcard
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        // The value is always the fixed string "1"; callers cannot pass one.
        DeviceApi.setByParam(3010, "1", callback);
    }

    /**
     * 设置gsensor
     */
    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, value, callback);
    }

    /**
     * 设置循环录像
     */
    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2003, value, callback);
    }

    /**
     * 设置移动侦测
     */
    public <T extends DeviceResponse> void setMoveObserve(String value, ApiCallback<T> callback) {
        // getElementKey has no case for 2006, so this setting has no Keys name there.
        DeviceApi.setByParam(2006, value, callback);
    }

    /**
     * 停车监控
     */
    public <T extends DeviceResponse> void setMoviePark(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(3038, value, callback);
    }

    /**
     * 停车监控FPS设置
     */
    public <T extends DeviceResponse> void setParkGuardFPS(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(3040, value, callback);
    }

    /**
     * 停车监控时间
     */
    public <T extends DeviceResponse> void setParkGuardTime(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(3041, value, callback);
    }

    /**
     * 设置拍照分辨率
     */
    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(1002, value, callback);
    }

    /**
     * 设置音量指示灯
     */
    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2007, value, callback);
    }

    /**
     * 声音提示
     */
    public <T extends DeviceResponse> void setSoundPrompt(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(3042, value, callback);
    }

    /**
     * 设置录制分辨率
     */
    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        // Like 2006, code 2002 falls to getElementKey's default and yields null.
        DeviceApi.setByParam(2002, value, callback);
    }

    /**
     * 镜头WDR
     */
    public <T extends DeviceResponse> void setWDR(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2004, value, callback);
    }

    /**
     * 设置视频时间水印
     */
    public <T extends DeviceResponse> void setWatermark(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2008, value, callback);
    }

    /**
     * set Wifi password
     */
    public <T extends DeviceResponse> void setWifiPwd(String value, ApiCallback<T> callback) {
        // Unlike the other setters, SSID and password go through dedicated DeviceApi methods
        // rather than a numeric code.
        DeviceApi.setWifiPW(value, callback);
    }

    /**
     * set Wifi SSID
     */
    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(value, callback);
    }
}
