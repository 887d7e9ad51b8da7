/*
 * Static front end for camera commands. Each method turns one operation into a request for
 * DeviceHttpEngine's shared instance and returns whatever action gives back, typed as the caller's
 * DeviceResponse subtype. Request strings come from the DeviceRequest helpers: a command with a
 * par value, a command with a str value, or a bare code passed as an int. The date and time
 * setters read the phone's clock at the moment of the call. No method checks its arguments or the
 * connection state, so the engine decides what happens on failure and when the callback runs.
 */
package com.quarero.app.dr.novatek_wjc.device;

import com.quarero.app.dr.novatek_wjc.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    /**
     * A path beginning with http: goes whole to httpAction. Anything else becomes the str of a
     * delete command; for example, a device path p is sent as /?custom=1&cmd=4003&str=p.
     */
    public static <T extends DeviceResponse> T deleteFile(String filePath, ApiCallback<T> callback) {
        if (filePath.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(filePath, callback);
        } else {
            return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, filePath), callback);
        }
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_ALL_SETTINGS, callback);
    }

    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_VERSION, callback);
    }

    /**
     * The type argument is not used, so every call requests the same file-list command.
     */
    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FILE_LIST, callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RECORD_STATUS, callback);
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

    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        // Asks for menu items with the fixed str value all.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), callback);
    }

    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, callback);
    }

    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, callback);
    }

    /**
     * Sends the raw code through action's int form, the same way the bare-command getters above
     * do, with no par or str.
     */
    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }

    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        // The value goes into par; setByStr below puts it into str instead, on the same code.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
    }

    public static <T extends DeviceResponse> T setByStr(int cmd, String str, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, str), callback);
    }

    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Locale.ENGLISH keeps the formatted digits ASCII whatever the phone's language is, and
        // the result goes out as the str of the date command.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, date), callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Uses the 24-hour HH:mm:ss pattern and reads the clock on its own, separately from
        // setDeviceDate.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, time), callback);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(String wifiSSID, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, wifiSSID), callback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String wifiPWD, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, wifiPWD), callback);
    }

    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // startRecord sends par 1 and stopRecord sends par 0, both on the same CMD_RECORD code.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"), callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0"), callback);
    }

    public static <T extends DeviceResponse> T switchCamera(String camera, ApiCallback<T> callback) {
        // The camera string is passed as par unchanged.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, camera), callback);
    }

    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback) {
        // The mode int is converted to its decimal string for par; for example, mode 2 becomes
        // par=2.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, String.valueOf(mode)), callback);
    }

    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_CAPTURE, callback);
    }

    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RAW_ENCODE, callback);
    }
}
