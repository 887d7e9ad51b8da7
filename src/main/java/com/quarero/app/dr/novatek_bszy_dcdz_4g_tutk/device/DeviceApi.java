/*
 * Static wrappers that turn recorder operations into requests for the shared DeviceHttpEngine
 * singleton. Each method either passes a bare command code from DeviceRequest or builds a query
 * path with DeviceRequest.getParam or getStr. It then hands that and the caller's callback to the
 * engine's action method and returns what that call returns, typed by the callback's T. No state
 * is held here; only deleteFile can route a full http: URL to httpAction instead, and the generic
 * setBy methods let callers send any command code.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.device;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    //===========状态相关==============

    /**
     * 查询录像状态
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RECORD_STATUS, callback);
    }

    /**
     * 获取SD卡状态
     */
    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_SD_STATUS, callback);
    }

    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_FREE_SPACE, callback);
    }

    //===========开关机控制=============
    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback) {
        // The mode integer is sent as its decimal string in par, so mode 1 yields the path
        // /?custom=1&cmd=3001&par=1.
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, String.valueOf(mode)), callback
        );
    }

    //===========拍照录像相关=============

    /**
     * 拍照
     */
    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_CAPTURE, callback);
    }

    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RAW_ENCODE, callback);
    }

    /**
     * 开始录像
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // Starting and stopping share one command code and differ only in par: 1 here, giving
        // /?custom=1&cmd=2001&par=1, and 0 in stopRecord.
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"),
                callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0"),
                callback);
    }

    //===========文件相关=============
    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.CMD_FILE_LIST,
                callback
        );
    }

    public static <T extends DeviceResponse> T deleteFile(String filePath, ApiCallback<T> deviceResponseApiCallback) {
        // A path beginning with http: is treated as a complete URL and passed whole to httpAction.
        // Any other path becomes CMD_DELETE_ONE with the path in str, so /x.MP4 gives
        // /?custom=1&cmd=4003&str=/x.MP4. A null path throws NullPointerException here.
        if (filePath.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(
                    filePath,
                    deviceResponseApiCallback
            );
        }
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, filePath),
                deviceResponseApiCallback
        );
    }

    //===========参数设置相关===========

    /**
     * 同步设备时间
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // The phone's current local time is formatted as 24-hour HH:mm:ss, so 2:05:09 pm is sent
        // as str=14:05:09; Locale.ENGLISH keeps the digits ASCII whatever the phone's language.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
                .format(new Date());

        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, time),
                callback);
    }

    /**
     * 同步设备日期
     */
    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Same scheme as setDeviceTime, but with a zero-padded yyyy-MM-dd date under CMD_SET_DATE;
        // each call reads the clock on its own.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                .format(new Date());

        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, date),
                callback);
    }

    /**
     * 修改WIFI用户名
     */
    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        // The SSID text is appended as given into the str value of CMD_SET_WIFI_NAME.
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, ssid),
                callback
        );
    }

    /**
     * 请求视频流
     */
    public static <T extends DeviceResponse> T requestStream(ApiCallback<T> callback) {
        // Both stream calls send bare codes with no par or str.
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.CMD_REQUEST_STREAM,
                callback
        );
    }

    public static <T extends DeviceResponse> T releaseStream(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.CMD_RELEASE_STREAM,
                callback
        );
    }

    /**
     * 修改WIFI密码
     */
    public static <T extends DeviceResponse> T setWifiPW(String pw, ApiCallback<T> callback) {
        // The password is appended as given into the str value of CMD_SET_WIFIPW.
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, pw),
                callback
        );
    }

    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        // Asks for every menu item at once by sending the literal str value all.
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"),
                callback
        );
    }

    //===========功能设置============

    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        // Generic setter with the value in par, so setByParam(2002, "1") sends
        // /?custom=1&cmd=2002&par=1.
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getParam(cmd, param),
                callback
        );
    }

    public static <T extends DeviceResponse> T setByStr(int cmd, String str, ApiCallback<T> callback) {
        // Like setByParam, but the value goes in str instead of par.
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getStr(cmd, str),
                callback
        );
    }

    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        // Hands the raw integer code to the engine with no query built here, the same route the
        // bare-code methods above use.
        return DeviceHttpEngine.getInstance().action(
                cmd,
                callback
        );
    }

    public static <T extends DeviceResponse> T switchCamera(String front, ApiCallback<T> callback) {
        // The front argument is sent unchanged as par of CMD_SWITCH_CAMERA.
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, front),
                callback
        );
    }
    //===========设备信息============


    /**
     * 获取固件版本
     */
    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.CMD_VERSION, callback
        );
    }

    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE,
                callback
        );
    }

    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.CMD_GET_WIFI_INFO,
                callback
        );
    }

    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.CMD_HEART_BEAT,
                callback
        );
    }

    /**
     * CMD_ALL_SETTINGS is a different code from the menu-item query that queryMenuItem sends.
     */
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.CMD_ALL_SETTINGS,
                callback
        );
    }
}
