/*
 * Static wrappers that turn each camera operation into a DeviceRequest command and pass it, with
 * the caller's callback, to the DeviceHttpEngine singleton, returning whatever action returns as
 * T. Most build a query string where a value rides in par or str; the rest pass the bare command
 * code. deleteFile alone can skip the builder and hand a full URL to httpAction. setDeviceTime and
 * setDeviceDate read the phone's clock when called, and the setBy methods cover commands without a
 * named wrapper.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.device;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {


    /**
     * Switch Mode
     */
    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback) {
        // The mode goes in par as decimal text, e.g. mode 1 builds "/?custom=1&cmd=3001&par=1".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, String.valueOf(mode)), callback);
    }


    /**
     * param 1 starts recording, 0 stops it
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"), callback);
    }
    /**
     * Same command as startRecord, differing only in par, e.g. "/?custom=1&cmd=2001&par=0".
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0"), callback);
    }


    /**
     * The camera string goes into par exactly as given.
     */
    public static <T extends DeviceResponse> T switchCamera(String camera, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, camera), callback);
    }


    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        // Passes the bare command code to the int overload of action instead of a built query
        // string.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, callback);
    }
    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        // Builds "/?custom=1&cmd=3031&str=all".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), callback);
    }


    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RECORD_STATUS, callback);
    }


    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_ALL_SETTINGS, callback);
    }


    public static <T extends DeviceResponse> T getFileList(int mediaType, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FILE_LIST, callback);
    }


    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, callback);
    }


    public static <T extends DeviceResponse> T deleteFile(String path, ApiCallback<T> callback) {
        // 绝对路径
        if(path.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(path, callback);
        }
        // 相对路径
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, path), callback);
    }


    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_FREE_SPACE, callback);
    }

    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_SD_STATUS, callback);
    }

    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_WIFI_INFO, callback);
    }

    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_VERSION, callback);
    }

    public static <T extends DeviceResponse> T requestStream(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_REQUEST_STREAM, callback);
    }

    public static <T extends DeviceResponse> T releaseStream(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RELEASE_STREAM, callback);
    }

    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_CAPTURE, callback);
    }

    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RAW_ENCODE, callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Uses the default time zone and a 24-hour clock, e.g. 14:05:09 builds "&str=14:05:09";
        // Locale.ENGLISH keeps the digits ASCII whatever the phone's locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String str = dateFormat.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, str), callback);
    }

    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Same approach as setDeviceTime but with a four-digit year, month and day joined by
        // hyphens; each call reads the clock separately.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String str = dateFormat.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, str), callback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String password, ApiCallback<T> callback) {
        // The password goes verbatim into str.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, password), callback);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, ssid), callback);
    }

    /**
     * Generic forms of the wrappers above, e.g. setByParam(CMD_LOOPING, "1") builds
     * "/?custom=1&cmd=2003&par=1".
     */
    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
    }

    /**
     * Same as setByParam but the value goes into str.
     */
    public static <T extends DeviceResponse> T setByStr(int cmd, String param, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, param), callback);
    }

    /**
     * Sends only the code, with no par or str.
     */
    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
}
