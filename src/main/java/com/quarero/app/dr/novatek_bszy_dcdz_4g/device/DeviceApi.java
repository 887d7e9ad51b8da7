/*
 * Wraps each camera command as a one-line call to the shared DeviceHttpEngine singleton, returning
 * whatever its action call returns, with T chosen by the caller's callback type. Commands with no
 * argument are handed over as bare int ids. Commands that carry a value are first turned into a
 * query string by DeviceRequest.getParam or getStr. deleteFile can skip both and send a full URL.
 * The class holds no state of its own.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.device;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {


    /**
     * Sends the bare file-list id 3015; the reply reaches the caller through callback.
     */
    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FILE_LIST, callback);
    }

    public static <T extends DeviceResponse> T deleteFile(String path, ApiCallback<T> callback) {
        // A path already in http: URL form goes to httpAction unchanged; anything else becomes the
        // str value of a delete command, e.g. "a.mp4" gives "/?custom=1&cmd=4003&str=a.mp4". The
        // check is case-sensitive, so "HTTP:" takes the command route, and path must be non-null
        // or startsWith throws NullPointerException.
        if (path.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(path, callback);
        }
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, path), callback);
    }

    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_FREE_SPACE, callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Formats the phone's current local time as 24-hour HH:mm:ss with Locale.ENGLISH, so the
        // format does not depend on the device locale; at 14:05:09 the request is
        // "/?custom=1&cmd=3006&str=14:05:09".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String time = formatter.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, time), callback);
    }

    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Each call reads the clock on its own, so a date and a time sent on either side of
        // midnight describe different days. The date goes as str in yyyy-MM-dd form, with a
        // four-digit year and zero-padded month and day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = formatter.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, date), callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RECORD_STATUS, callback);
    }

    /**
     * "" + command turns the int into its decimal text for par, so command 1 yields
     * "/?custom=1&cmd=3001&par=1".
     */
    public static <T extends DeviceResponse> T switchDeviceMode(int command, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, "" + command), callback);
    }

    /**
     * The camera value is passed through unchanged as par.
     */
    public static <T extends DeviceResponse> T switchCamera(String camera, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, camera), callback);
    }

    /**
     * Starting and releasing the stream use two separate command ids rather than a par value on
     * one command, unlike recording.
     */
    public static <T extends DeviceResponse> T requestStream(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_REQUEST_STREAM, callback);
    }

    public static <T extends DeviceResponse> T releaseStream(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RELEASE_STREAM, callback);
    }

    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, callback);
    }

    /**
     * Start and stop share CMD_RECORD and differ only in par: "1" here gives
     * "/?custom=1&cmd=2001&par=1", while stopRecord sends "0".
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"),
                callback);
    }

    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_CAPTURE, callback);
    }

    /**
     * Uses its own command id rather than a par value on CMD_CAPTURE.
     */
    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RAW_ENCODE, callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0"),
                callback);
    }

    //获取所有设置
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_ALL_SETTINGS, callback);
    }

    /**
     * The SSID and, below, the password both go as str values and are appended to the query as
     * given.
     */
    public static <T extends DeviceResponse> T setWiFiSSID(String wifi, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, wifi), callback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String pwd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, pwd), callback);
    }

    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_WIFI_INFO, callback);
    }

    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_VERSION, callback);
    }

    /**
     * setByParam, setByStr and setByCmd are generic forms of the three request shapes used above:
     * cmd 2003 with param "1" gives "/?custom=1&cmd=2003&par=1", and setByCmd passes the bare id
     * like the no-argument methods.
     */
    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
    }

    public static <T extends DeviceResponse> T setByStr(int cmd, String str, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, str), callback);
    }

    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }

    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        // Asks for every menu item by passing "all" as str: "/?custom=1&cmd=3031&str=all".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), callback);
    }

    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, callback);
    }

    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_SD_STATUS, callback);
    }
}
