/*
 * Wraps each dashcam command as a static call. The call turns a command code and an optional
 * argument into a request path through DeviceRequest, then hands that path and the caller's
 * callback to the shared DeviceHttpEngine instance. The value returned is whatever the engine
 * returns for the callback's response type. Methods differ only in the command code and in whether
 * the argument travels as par or str. No state is kept in this class.
 */
package com.quarero.app.dr.novatek_xwl.device;

import com.quarero.app.dr.novatek_xwl.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    public DeviceApi() {
    }

    /**
     * Sends any command with its argument in the str field; for example, cmd 3003 with "Cam" gives
     * "/?custom=1&cmd=3003&str=Cam".
     */
    public static <T extends DeviceResponse> T setByStr(int cmd, String str, ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, str), cb);
    }

    /**
     * Same as setByStr, but the argument goes in the par field; for example, cmd 2001 with "1"
     * gives "/?custom=1&cmd=2001&par=1".
     */
    public static <T extends DeviceResponse> T setByParam(int cmd,String param, ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), cb);
    }

    /**
     * Passes the bare command code to the engine's int overload rather than a path built here.
     */
    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(cmd, cb);
    }

    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_CAPTURE, cb);
    }

    /**
     * RAW 编码
     */
    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RAW_ENCODE, cb);
    }

    /**
     * 查询 录制 状态
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RECORD_STATUS, cb);
    }

    /**
     * Recording is toggled through CMD_RECORD: par 1 starts it here, and stopRecord sends par 0 on
     * the same command.
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"), cb);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0"), cb);
    }

    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_VERSION, cb);
    }

    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> cb) {
        // The phone's current local date is formatted with Locale.ENGLISH so the digits stay ASCII
        // whatever the default locale. It is then sent as the str value of CMD_SET_DATE.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, date), cb);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> cb) {
        // The time goes separately from the date, as 24-hour HH:mm:ss read from the clock at the
        // moment of this call. The device therefore gets the date and the time from two different
        // instants.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, time), cb);
    }

    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_WIFI_INFO, cb);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, ssid), cb);
    }

    public static <T extends DeviceResponse> T setWifiPW(String pw, ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, pw), cb);
    }

    public static <T extends DeviceResponse> T switchCamera(String camera, ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, camera), cb);
    }

    /**
     * 相机模式切换
     */
    public static <T extends DeviceResponse> T switchDeviceMode(int type, ApiCallback<T> cb) {
        // The mode number is sent as its decimal string in par, so type 1 becomes par=1.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, String.valueOf(type)), cb);
    }

    /**
     * 获取文件列表
     */
    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FILE_LIST, cb);
    }

    /**
     * 删除文件
     */
    public static <T extends DeviceResponse> T deleteFile(String url, ApiCallback<T> cb) {
        // A full http: URL is handed to the engine as is. Anything else is treated as a device
        // path and sent as the str of CMD_DELETE_ONE. url must not be null, since startsWith is
        // called on it first.
        if (url.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(url, cb);
        } else {
            return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, url), cb);
        }
    }

    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, cb);
    }

    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_SD_STATUS, cb);
    }

    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> cb) {
        // Unlike the other queries, the menu-item query carries a fixed str argument of all.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), cb);
    }

    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, cb);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_ALL_SETTINGS, cb);
    }

    /**
     * 获取空间剩余
     */
    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> cb) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_FREE_SPACE, cb);
    }

}
