/*
 * Turns each setting or device action into one DeviceApi call identified by a fixed command
 * number, and passes the caller's callback through unchanged. Actions that carry no value go
 * through setByCmd. Settings go through setByParam with the value as a string. SSID and password
 * use their own DeviceApi calls. Most setByParam numbers here match the cases that
 * DrCallbackImpl.getElementKey maps back to setting keys, for example 2003 for looping video.
 */
package com.quarero.app.dr.novatek_xwl.eyes.setting.proxy;

import com.quarero.app.dr.novatek_xwl.device.DeviceApi;
import com.quarero.app.dr.novatek_xwl.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {

    private static final String SOURCE_FILE = "SettingProxy.java";

    /**
     * 获取SD Card剩余空间
     */
    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback) {
        // Sends command 3017 with no value, the same form used for the wifi reconnect and factory
        // reset commands.
        DeviceApi.setByCmd(3017, callback);
    }

    /**
     * 重连wifi
     */
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3018, callback);
    }

    /**
     * 自动录制使能
     */
    public <T extends DeviceResponse> void setAutoRecord(String val, ApiCallback<T> callback) {
        DeviceApi.setByParam(2012, val, callback);
    }

    /**
     * 恢复出厂设置
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3011, callback);
    }

    /**
     * SD卡格式化
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        // The value is fixed at "1", so callers cannot pass anything else with this command.
        DeviceApi.setByParam(3010, "1", callback);
    }

    /**
     * G-sensor
     */
    public <T extends DeviceResponse> void setGSensor(String val, ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, val, callback);
    }

    /**
     * 车机名称（wifi名）
     */
    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(ssid, callback);
    }

    /**
     * 循环录像
     */
    public <T extends DeviceResponse> void setLoopingVideo(String val, ApiCallback<T> callback) {
        DeviceApi.setByParam(2003, val, callback);
    }

    /**
     * 移动侦测
     */
    public <T extends DeviceResponse> void setMoveObserve(String val, ApiCallback<T> callback) {
        DeviceApi.setByParam(2006, val, callback);
    }

    /**
     * MoviePark
     */
    public <T extends DeviceResponse> void setMoviePark(String val, ApiCallback<T> callback) {
        // The command number is not fixed here. It is whatever getElementKey last stored, 3038 or
        // 8115, so it depends on that mapping having seen the device's command list first.
        DeviceApi.setByParam(DeviceRequest.CUS_CMD_MOVIE_PARK, val, callback);
    }

    /**
     * 停车录制
     */
    public <T extends DeviceResponse> void setParkingRecord(String state, ApiCallback<T> callback) {
        // Sends command 8903, the same number getElementKey maps to the parking record key.
        DeviceApi.setByParam(8903, state, callback);
    }

    /**
     * 拍照分辨率
     */
    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(1002, value, callback);
    }

    /**
     * 录像提示音
     */
    public <T extends DeviceResponse> void setSoundIndicator(String val, ApiCallback<T> callback) {
        DeviceApi.setByParam(2007, val, callback);
    }

    /**
     * 设置 视频分辨率
     */
    public <T extends DeviceResponse> void setVideoRes(String val, ApiCallback<T> callback) {
        DeviceApi.setByParam(2002, val, callback);
    }

    /**
     * WDR
     */
    public <T extends DeviceResponse> void setWDR(String val, ApiCallback<T> callback) {
        DeviceApi.setByParam(2004, val, callback);
    }

    /**
     * 视频水印
     */
    public <T extends DeviceResponse> void setWatermark(String val, ApiCallback<T> callback) {
        DeviceApi.setByParam(2008, val, callback);
    }

    /**
     * 车机密码(wifi密码)
     */
    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(pwd, callback);
    }

}
