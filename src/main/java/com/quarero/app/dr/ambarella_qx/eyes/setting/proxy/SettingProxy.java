/*
 * Thin pass-through from settings code to DeviceApi: each method calls one static DeviceApi method
 * with its argument and callback unchanged and returns nothing, so any result reaches the caller
 * only through the callback. It keeps no state of its own and adds no ordering rules to the calls.
 */
package com.quarero.app.dr.ambarella_qx.eyes.setting.proxy;

import com.quarero.app.dr.ambarella_qx.device.ApiCallback;
import com.quarero.app.dr.ambarella_qx.device.DeviceApi;
import com.quarero.app.dr.ambarella_qx.device.beans.BaseResponse;
import com.quarero.app.dr.ambarella_qx.device.beans.DeviceResponse;

/**
 * 前往设备的中转类接口
 */
public class SettingProxy {
    private static final String TAG = "SettingProxy.java";

    /**
     * The only method whose callback type is bounded by DeviceResponse rather than BaseResponse.
     */
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> cb) {
        DeviceApi.reconnectWifi(cb);
    }

    /**
     * Forwards to DeviceApi.setWifiName, passing the SSID string as given.
     */
    public <T extends BaseResponse> void setWifiSSID(String ssid, ApiCallback<T> cb) {
        DeviceApi.setWifiName(ssid, cb);
    }

    public <T extends BaseResponse> void setWifiPwd(String pwd, ApiCallback<T> cb) {
        DeviceApi.setWifiPassword(pwd, cb);
    }

    public <T extends BaseResponse> void setVolume(String volume, ApiCallback<T> cb) {
        DeviceApi.setVolume(volume, cb);
    }

    public <T extends BaseResponse> void setLoopingVideo(String par, ApiCallback<T> cb) {
        DeviceApi.setLoopingVideo(par, cb);
    }

    public <T extends BaseResponse> void setGSensor(String gs, ApiCallback<T> cb) {
        DeviceApi.setGSensor(gs, cb);
    }

    public <T extends BaseResponse> void setVideoQuality(String quality, ApiCallback<T> cb) {
        DeviceApi.setVideoQuality(quality, cb);
    }

    public <T extends BaseResponse> void setVideoResolution(String vr, ApiCallback<T> cb) {
        DeviceApi.setVideoResolution(vr, cb);
    }

    public <T extends BaseResponse> void setParkingMode(String par, ApiCallback<T> cb) {
        DeviceApi.setParkingMode(par, cb);
    }

    public <T extends BaseResponse> void setLDWS(String par, ApiCallback<T> cb) {
        DeviceApi.setLDWS(par, cb);
    }

    public <T extends BaseResponse> void setFCWS(String par, ApiCallback<T> cb) {
        DeviceApi.setFCWS(par, cb);
    }

    /**
     * Names here differ from DeviceApi: setFormat calls format, setDeviceTime calls setTime with
     * no time argument, and setFactoryReset calls restoreFactory.
     */
    public <T extends BaseResponse> void setFormat(ApiCallback<T> cb) {
        DeviceApi.format(cb);
    }

    public <T extends BaseResponse> void setDeviceTime(ApiCallback<T> cb) {
        DeviceApi.setTime(cb);
    }

    public <T extends BaseResponse> void setFactoryReset(ApiCallback<T> cb) {
        DeviceApi.restoreFactory(cb);
    }

    public <T extends BaseResponse> void setSoundIndicator(String par, ApiCallback<T> cb) {
        DeviceApi.setSoundIndicator(par, cb);
    }
}
