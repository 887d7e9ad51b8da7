/*
 * Turns each device setting into one DeviceApi request. Most methods send a numeric command with
 * the caller's value through setByParam, some send a bare command through setByCmd, and the Wi-Fi
 * name and password go through dedicated DeviceApi calls. No state is kept: the reply or error
 * reaches the caller only through the ApiCallback, whose response type T the caller picks.
 * DrCallbackImpl.getElementKey maps many of these command numbers back to setting key strings, so
 * a number changed here needs the same change there.
 */
package com.quarero.app.dr.novatek_bszy_ppg.eyes.setting.proxy;

import com.quarero.app.dr.novatek_bszy_ppg.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String FILE_NAME = "SettingProxy.java";

    /**
     * Sends command 3010 with the fixed parameter "1" rather than a value from the caller.
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback){
        DeviceApi.setByParam(3010,"1",callback);
    }

    /**
     * Sent as a bare command with no parameter, like reconnectWifi and getSDSpace.
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback){
        DeviceApi.setByCmd(3011,callback);
    }

    public <T extends DeviceResponse> void setAutoRecord(String mode,ApiCallback<T> callback){
        DeviceApi.setByParam(2012, mode, callback);
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback){
        DeviceApi.setByCmd(3018,callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback){
        DeviceApi.setWiFiSSID(ssid,callback);
    }

    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback){
        DeviceApi.setWifiPW(pwd,callback);
    }

    /**
     * Although named as a query, it goes through setByCmd, and whatever the device reports arrives
     * only in the response passed to the callback.
     */
    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback){
        DeviceApi.setByCmd(3017,callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(2002,mode,callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(1002,mode,callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(2003,mode,callback);
    }

    public <T extends DeviceResponse> void setWDR(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(2004,mode,callback);
    }

    public <T extends DeviceResponse> void setMovieEV(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(2005,mode,callback);
    }

    public <T extends DeviceResponse> void setMoveObserve(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(2006,mode,callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(2007,mode,callback);
    }

    /**
     * Command 2008 is the one getElementKey maps to "timestamp", matching Keys.KEY_TIMESTAMP.
     */
    public <T extends DeviceResponse> void setWatermark(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(2008,mode,callback);
    }

    public <T extends DeviceResponse> void setGSensor(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(2011,mode,callback);
    }

    /**
     * Each command from here to the end of the class has a key in getElementKey; for example, 8060
     * maps to "screen_protect".
     */
    public <T extends DeviceResponse> void setMonitorMode(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(8050,mode,callback);
    }
    public <T extends DeviceResponse> void setVibrateRecord(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(8051,mode,callback);
    }
    public <T extends DeviceResponse> void setScreenProtect(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(8060,mode,callback);
    }
    public <T extends DeviceResponse> void setMoviePark(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(3038,mode,callback);
    }
    public <T extends DeviceResponse> void setVideoEncode(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(8083,mode,callback);
    }
    public <T extends DeviceResponse> void setSpeedWarning(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(8084,mode,callback);
    }
    public <T extends DeviceResponse> void setBootSound(String mode,ApiCallback<T> callback) {
        DeviceApi.setByParam(8085,mode,callback);
    }
}
