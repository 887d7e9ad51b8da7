/*
 * Wraps each camera command in a typed static call. The method picks a command code from
 * DeviceRequest, builds its query string where a par or str value is needed, and hands it with the
 * caller's callback to the shared DeviceHttpEngine instance, returning whatever the engine
 * returns. No state is kept here. Commands needing no value pass the bare code to the engine's int
 * overload instead. The generic T lets each caller fix the response subtype its callback expects.
 */
package com.quarero.app.dr.novatek_jxw_4g.device;

import com.quarero.app.dr.novatek_jxw_4g.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {
    //拍照
    public static  <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_CAPTURE, callback);
    }

    //录制
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // Sends /?custom=1&cmd=2001&par=1; stopRecord below sends the same command with par=0.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"), callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0"), callback);
    }

    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback) {
        // The mode number goes out as its decimal text, so mode 1 gives &cmd=3001&par=1.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, String.valueOf(mode)), callback);
    }

    //设置wifi名
    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        // The SSID here and the password below travel as the str value exactly as given, since
        // DeviceRequest appends them without encoding.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, ssid), callback);
    }

    //设置密码
    public static <T extends DeviceResponse> T setWifiPW(String pw, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, pw), callback);
    }

    /**
     * 获取文件列表
     */
    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FILE_LIST, callback);
    }

    /**
     * 获取当前设置的WIFI SSID名称和密码
     */
    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_WIFI_INFO, callback);
    }

    /**
     * 获取剩余空间
     */
    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_FREE_SPACE, callback);
    }


    /**
     * 获取全部设置
     */
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_ALL_SETTINGS, callback);
    }

    /**
     * 获取SD卡状态
     */
    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_SD_STATUS, callback);
    }

    /**
     * 获取当前固件的版本号
     */
    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_VERSION, callback);
    }

    /**
     * 发送心跳
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, callback);
    }

    /**
     * 设置现在的日期
     */
    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Formats the phone's current date as yyyy-MM-dd and sends it as the str value of command
        // 3005. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        String formattedTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, formattedTime), callback);
    }

    /**
     * 设置现在的时间
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Uses the same scheme as setDeviceDate with a 24-hour HH:mm:ss clock, for example
        // 14:07:09. The clock is read again here, so date and time go out as two separate
        // requests.
        String formattedTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, formattedTime), callback);

    }

    /**
     * Generic senders for commands without a dedicated method: setByStr puts the value in str,
     * setByParam puts it in par, and setByCmd sends the code alone.
     */
    public static <T extends DeviceResponse> T setByStr(int cmd, String str, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, str), callback);
    }
    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
    }
    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }

    /**
     * 查询全部菜单项
     */
    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        // Asks for every menu item by sending str=all with command 3031.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), callback);
    }

    /**
     * 视频分辨率
     */
    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, callback);
    }

    /**
     * 获取录制状态
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RECORD_STATUS, callback);
    }

    /**
     * 删除单个文件
     */
    public static <T extends DeviceResponse> T deleteFile(String file, ApiCallback<T> callback) {
        // A value already starting with http: is treated as a full URL and fetched directly
        // through httpAction. Anything else is a device file name sent as the str of command 4003.
        // file must not be null, since startsWith is called on it.
        if (file.startsWith("http:")){
            return DeviceHttpEngine.getInstance().httpAction(file, callback);
        }
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, file), callback);
    }

    /**
     * 切换摄像头
     */
    public static <T extends DeviceResponse> T switchCamera(String param, ApiCallback<T> callback) {
        // param is passed through unchanged as par of command 3028.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, param), callback);
    }

    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RAW_ENCODE, callback);
    }

}
