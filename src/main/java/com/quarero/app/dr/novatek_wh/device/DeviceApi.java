package com.quarero.app.dr.novatek_wh.device;

import com.quarero.app.dr.novatek_wh.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设备接口集合
 */

public class DeviceApi {

    /**
     * 获取当前固件版本
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_VERSION, callback);
    }

    /**
     * 在设备上删除单个文件
     *
     * @param filePath 图片或视频的地址 http参数
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T deleteFile(String filePath, ApiCallback<T> callback) {
        // Only a path starting with "http:" is requested as a full URL. Any other path, "https:"
        // included, goes as the str value of CMD_DELETE_ONE. A null path throws
        // NullPointerException.
        if (filePath.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(filePath, callback);
        } else {
            return DeviceHttpEngine.getInstance()
                    .action(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, filePath), callback);
        }
    }

    /**
     * let device run into specify mode
     *
     * @param cmdMode 模式
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T switchDeviceMode(int cmdMode, ApiCallback<T> callback) {
        // The mode number is sent as its decimal text in par, so 1 becomes
        // "/?custom=1&cmd=3001&par=1".
        return DeviceHttpEngine.getInstance()
                .action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, String.valueOf(cmdMode)),
                        callback);
    }

    /**
     * 开启实时预览
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T startLiveView(ApiCallback<T> callback) {
        // Live view uses the same command to start and stop: par "1" starts it and par "0" stops
        // it.
        return DeviceHttpEngine.getInstance()
                .action(DeviceRequest.getParam(DeviceRequest.CMD_LIVE_VIEW, "1"), callback);
    }

    /**
     * 停止实时预览
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T stopLiveView(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance()
                .action(DeviceRequest.getParam(DeviceRequest.CMD_LIVE_VIEW, "0"), callback);
    }

    /**
     * 拍照
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_CAPTURE, callback);
    }

    /**
     * 打开录制
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // Recording also shares one command: par "1" starts it, and stopRecord sends par "0".
        return DeviceHttpEngine.getInstance()
                .action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"), callback);
    }

    /**
     * 关闭录制
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance()
                .action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0"), callback);
    }

    /**
     * get currently record status
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RECORD_STATUS, callback);
    }

    /**
     * 移除上一个用户
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T removeLastUser(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_REMOVE_LAST_USER, callback);
    }

    /**
     * 心跳，用以keep alive
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, callback);
    }

    /**
     * 获取当前 sd status
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_SD_STATUS, callback);
    }

    /**
     * 获取sd卡剩余空间
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_FREE_SPACE, callback);
    }

    /**
     * 获取所有文件列表
     *
     * @param type 文件类型，当前未使用
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        // type is not read. The request always asks for the full file list.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FILE_LIST, callback);
    }

    /**
     * switch the numbers of cameras
     *
     * @param intent 摄像头模式参数
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T switchCamera(String intent, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance()
                .action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, intent), callback);
    }

    /**
     * 查询视频尺寸
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, callback);
    }

    /**
     * 以命令方式设置
     *
     * @param cmd set cmd
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        // Sends only the command number, with no par or str, for settings that take no value.
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }

    /**
     * get nova 56
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T getNOVA56(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_NOVA_56, callback);
    }

    /**
     * 以参数格式设置
     *
     * @param cmd set cmd
     * @param par par set string value
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T setByParam(int cmd, String par,
            ApiCallback<T> callback) {
        // The value goes in par. Use setByStr for commands that expect str, because the device
        // sees different query keys.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, par), callback);
    }

    /**
     * 以字符串格式设置
     *
     * @param cmd set cmd
     * @param str set string value
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T setByStr(int cmd, String str,
            ApiCallback<T> callback) {
        // The value goes in str and is placed in the query unchanged, without URL encoding.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, str), callback);
    }

    /**
     * take photo with RAW encode.
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RAW_ENCODE, callback);
    }

    /**
     * 获取所有的属性
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_ALL_SETTINGS, callback);
    }

    /**
     * 获取 camera wifi ssid and pwd
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_WIFI_INFO, callback);
    }

    /**
     * 设置设备wifi名称
     *
     * @param value 名称
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T setWiFiSSID(String value, ApiCallback<T> callback) {
        // The SSID is placed in the query unchanged, without URL encoding.
        return DeviceHttpEngine.getInstance()
                .action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, value), callback);
    }

    /**
     * 设置设备wifi密码
     *
     * @param value 密码
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T setWifiPW(String value, ApiCallback<T> callback) {
        // The password is placed in the query unchanged, without URL encoding.
        return DeviceHttpEngine.getInstance()
                .action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, value), callback);
    }

    /**
     * 将当前设备的日期设置为手机的日期
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Locale.ENGLISH keeps the digits ASCII whatever the phone locale is. The date uses the
        // phone's default time zone and has a four-digit year and a zero-padded month and day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = dateFormat.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, date),
                callback);
    }

    /**
     * 将当前设备的时间设置为手机的时间
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // HH is the 24-hour clock, so 8:05:09 PM is sent as "20:05:09". Date and time go in
        // separate requests, and each call reads the phone clock on its own.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String time = dateFormat.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, time),
                callback);
    }

    /**
     * 查询菜单项
     *
     * @param callback 结果回调
     * @return 结果bean
     */
    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        // "all" is sent as the str value, asking for every menu item in one request.
        return DeviceHttpEngine.getInstance().action(DeviceRequest
                        .getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), callback);

    }
}
