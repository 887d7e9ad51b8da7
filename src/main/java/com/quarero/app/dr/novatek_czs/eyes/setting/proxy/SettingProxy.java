/*
 * Sends device setting commands by forwarding a fixed command number to DeviceApi, either through
 * setByParam with the caller's string value or through setByCmd with no value. Each method passes
 * the caller's callback straight through, so the reply arrives typed as T. The Wi-Fi name and
 * password are the exception: they use their own DeviceApi methods rather than a numbered command.
 * No state is kept and no call depends on an earlier one. The numbers match those in
 * getElementKey, so setWDR sends 2004, which maps to the wdr key.
 */
package com.quarero.app.dr.novatek_czs.eyes.setting.proxy;

import com.quarero.app.dr.novatek_czs.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {
    private final static String sourceFileName = "SettingProxy.java";

    /**
     * Despite its name this uses setByCmd, which sends command 3017 with no value, so the caller
     * gets the result only from the response handed to callback.
     */
    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3017, callback);
    }

    public <T extends DeviceResponse> void setAutoRecord(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2012, value, callback);
    }

    public <T extends DeviceResponse> void setParkGuard(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(8005, value, callback);
    }

    public <T extends DeviceResponse> void setParkGsensor(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(8006, value, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2003, value, callback);
    }

    public <T extends DeviceResponse> void setWDR(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2004, value, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2002, value, callback);
    }

    public <T extends DeviceResponse> void setMoviePark(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(3038, value, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(1002, value, callback);
    }

    public <T extends DeviceResponse> void setWatermark(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2008, value, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2007, value, callback);
    }

    public <T extends DeviceResponse> void setMoveObserve(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2006, value, callback);
    }

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, value, callback);
    }

    /**
     * Unlike the setters above, the value is fixed at "1", so callers supply only the callback.
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.setByParam(3010, "1", callback);
    }

    /**
     * Like getSDSpace and reconnectWifi, this goes through setByCmd and sends no value with
     * command 3011.
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3011, callback);
    }

    /**
     * The Wi-Fi name and password do not use a command number here; DeviceApi has a dedicated
     * method for each.
     */
    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(value, callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String value, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(value, callback);
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3018, callback);
    }
}
