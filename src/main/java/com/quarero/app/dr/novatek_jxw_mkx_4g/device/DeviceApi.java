/*
 * Exposes each camera command as a static call that forwards to the shared DeviceHttpEngine
 * singleton with the caller's callback, and returns what the engine returns. Commands without
 * arguments pass the bare command number. Commands with an argument first become a query string
 * through DeviceRequest, as par for modes and switches or as str for text such as dates, Wi-Fi
 * credentials and file paths. deleteFile is the one method that can instead hand a full URL to the
 * engine. No state is kept here.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.device;

import com.quarero.app.dr.novatek_jxw_mkx_4g.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    /**
     * 获取设备固件版本
     */
    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        // The int overload of action is used for commands without arguments; here 3012
        // (CMD_VERSION) goes to the engine as is.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_VERSION, callback);
    }

    /**
     * 查询存储卡状态
     *
     * @return /? custom = 1 & cmd = 3024
     */
    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_SD_STATUS, callback);
    }

    /**
     * 录制视频
     *
     * @return /? custom = 1 & cmd = 2001 & par = 1
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // Builds /?custom=1&cmd=2001&par=1; stopRecord below sends the same command with par=0, so
        // one command number covers both states.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"), callback);
    }

    /**
     * 停止录制
     *
     * @return /? custom = 1 & cmd = 2001 & par = 0
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0"), callback);
    }

    /**
     * 拍摄瞬间
     *
     * @return /? custom = 1 & cmd = 1001
     */
    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_CAPTURE, callback);
    }

    /**
     * 获取录制状态
     *
     * @return /? custom = 1 & cmd = 2016
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RECORD_STATUS, callback);
    }

    /**
     * 获取SD卡剩余空间
     */
    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_FREE_SPACE, callback);
    }

    /**
     * 设置设备模式
     *
     * @return cmd = 3001 & par = mode
     * @see DeviceRequest#CMD_SWITCH_MODE
     */
    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback) {
        // The mode int is converted with String.valueOf, so mode 1 yields
        // /?custom=1&cmd=3001&par=1; no range check is done here.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, String.valueOf(mode)), callback);
    }

    /**
     * 发送心跳包
     *
     * @return /? custom = 1 & cmd = 3016
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, callback);
    }

    /**
     * 获取文件列表
     */
    public static <T extends DeviceResponse> T getFileList(int mode, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FILE_LIST, callback);
    }

    /**
     * 按命令发送请求
     */
    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        // Generic entry points: setByCmd sends a bare command number, while setByParam and
        // setByStr wrap a value as par or str, so any command without a named method can still be
        // sent.
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }

    /**
     * 按命令和 par 参数发送请求
     */
    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
    }

    /**
     * 按命令和 str 参数发送请求
     */
    public static <T extends DeviceResponse> T setByStr(int cmd, String str, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, str), callback);
    }

    /**
     * 删除文件请求
     */
    public static <T extends DeviceResponse> T deleteFile(String fileUrl, ApiCallback<T> callback) {
        // Only values beginning with the lowercase prefix http: are treated as full URLs and
        // passed to httpAction. Any other value, such as a path, becomes
        // /?custom=1&cmd=4003&str=<value>. A null fileUrl throws NullPointerException here.
        if (fileUrl.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(fileUrl, callback);
        }
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, fileUrl), callback);
    }

    /**
     * 设置设备日期
     *
     * @return /? custom = 1 & cmd = 3005 & str = 2015-07-15
     */
    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Formats the phone's current date in the default time zone as a four-digit year,
        // two-digit month and two-digit day joined by hyphens; Locale.ENGLISH keeps the digits
        // ASCII whatever the phone's language.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, date), callback);
    }

    /**
     * 设置设备时间 11:11:11
     *
     * @return /? custom = 1 & cmd = 3006 & str = 11:11:11
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Same pattern as setDeviceDate with a 24-hour HH:mm:ss clock, so 9:05:03 PM is sent as
        // 21:05:03.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, time), callback);
    }

    /**
     * 切换摄像头
     *
     * @return /? custom = 1 & cmd = 3028 & par = mode
     */
    public static <T extends DeviceResponse> T switchCamera(String mode, ApiCallback<T> callback) {
        // Unlike switchDeviceMode, the mode is already a string and goes into par unchanged.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, mode), callback);
    }

    /**
     * 查询菜单项 参数 all
     */
    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        // The literal all is sent as str, giving /?custom=1&cmd=3031&str=all.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), callback);
    }

    /**
     * 查询分辨率类型
     *
     * @return /? custom = 1 & cmd = 3030
     */
    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, callback);
    }

    /**
     * 设置 ssid     name
     *
     * @return /? custom = 1 & cmd = 3003 & str = jieli4
     */
    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        // The SSID text is appended to the query without escaping; setWifiPW below does the same
        // with the password under command 3004.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, ssid), callback);
    }

    /**
     * 设置WIFI密码
     *
     * @return /? custom = 1 & cmd = 3004 & str = 12345678
     */
    public static <T extends DeviceResponse> T setWifiPW(String pw, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, pw), callback);
    }

    /**
     * 获取所有设置
     */
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_ALL_SETTINGS, callback);
    }

    /**
     * 获取SSID 和密码
     */
    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_WIFI_INFO, callback);
    }

    /**
     * 一键拍照
     */
    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        // Uses command 2017 (CMD_RAW_ENCODE), which is separate from the 1001 capture command used
        // by takePhoto.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RAW_ENCODE, callback);
    }

}
