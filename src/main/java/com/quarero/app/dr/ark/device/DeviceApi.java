/*
 * Wraps each device command as a static method that picks a command number, builds its request
 * string through DeviceRequest and hands it to the shared DeviceHttpEngine. Whether a call blocks
 * depends only on the ApiCallback passed in. A synchronous callback gets back the parsed response.
 * An asynchronous one gets an unfilled response that holds the OkHttp call, and the result arrives
 * through the callback. None of the methods keep state.
 */
package com.quarero.app.dr.ark.device;

import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    /**
     * 同步/异步获取固件版本
     */
    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> deviceCallback) {
        // Bare command numbers go through the int overload, which turns the number into a request
        // string with DeviceRequest.get.
        return DeviceHttpEngine.getInstance().action(3012, deviceCallback);
    }

    /**
     * 同步/异步获取所有的参数
     */
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(3014, deviceCallback);
    }

    /**
     * 同步/异步获取当前录制状态
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(2016, deviceCallback);
    }

    /**
     * 同步/异步获取SD卡状态
     */
    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(3024, deviceCallback);
    }

    /**
     * 同步/异步获取存储卡总空间
     */
    public static <T extends DeviceResponse> T getSDTotalSpace(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(8012, deviceCallback);
    }

    /**
     * 同步/异步获取可用存储空间
     */
    public static <T extends DeviceResponse> T getSDFreeSpace(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(3017, deviceCallback);
    }

    /**
     * 同步/异步获取SSID和密码
     */
    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(3029, deviceCallback);
    }

    /**
     * 同步/异步拍一张照
     */
    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(1001, deviceCallback);
    }

    /**
     * 拍一张照(RAW格式)
     */
    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(2017, deviceCallback);
    }

    /**
     * 同步/异步开始录制
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> deviceCallback) {
        // Start and stop share one command number and differ only in the value: 1 to start and 0
        // to stop, built with getParam.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(2001, "1"), deviceCallback);
    }

    /**
     * 同步/异步停止录制
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(2001, "0"), deviceCallback);
    }

    /**
     * 同步/异步获取文件列表
     */
    public static <T extends DeviceResponse> T getFileList(int getType, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(3015, deviceCallback);
    }

    /**
     * 同步/异步删除文件
     *
     * @param files 文件名；以 "http:" 开头时直接请求该地址
     */
    public static <T extends DeviceResponse> T deleteFile(String files, ApiCallback<T> deviceCallback) {
        // Names that start with http: go to httpAction, which is always asynchronous and reports
        // success with a new, unparsed response instance. Other names are sent as command 4003
        // with the name as the string argument.
        if (files.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(files, deviceCallback);
        } else {
            return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(4003, files), deviceCallback);
        }
    }

    /**
     * 同步/异步发送心跳
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(3016, deviceCallback);
    }

    /**
     * 同步/异步配置设备的参数
     */
    public static <T extends DeviceResponse> T setByParam(int cmd, String value, ApiCallback<T> deviceCallback) {
        // Among the generic setters, setByParam builds with getParam, setByStr builds with getStr
        // and setByCmd sends the number alone, so callers pick the form the command expects.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, value), deviceCallback);
    }

    /**
     * 同步/异步配置设备的参数
     */
    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(cmd, deviceCallback);
    }

    /**
     * 同步/异步配置设备的参数
     */
    public static <T extends DeviceResponse> T setByStr(int cmd, String str, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, str), deviceCallback);
    }

    /**
     * 同步/异步配置设备摄像头
     */
    public static <T extends DeviceResponse> T switchCamera(String param, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(3028, param), deviceCallback);
    }

    /**
     * 同步/异步切换设备模式
     */
    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> deviceCallback) {
        // The mode is sent as its decimal text; for example, mode 2 becomes the value "2".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(3001, String.valueOf(mode)), deviceCallback);
    }

    /**
     * 同步/异步校准时间
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> deviceCallback) {
        // A 24-hour pattern in the English locale keeps the digits ASCII whatever the phone's
        // locale; 2:05:09 pm is sent as 14:05:09, in the phone's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        final String timeFormat = sdf.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3006, timeFormat), deviceCallback);
    }

    /**
     * 同步/异步校准日期
     */
    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> deviceCallback) {
        // Date and time are sent as separate commands, each read from the clock when it is called;
        // the date is a four-digit year, month and day joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        final String dateFormat = sdf.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3005, dateFormat), deviceCallback);
    }

    /**
     * 同步/异步设置WiFi名称
     */
    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3003, ssid), deviceCallback);
    }

    /**
     * 同步/异步设置WiFi密码
     */
    public static <T extends DeviceResponse> T setWifiPW(String pwd, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3004, pwd), deviceCallback);
    }

    /**
     * 同步/异步获取视频尺寸
     */
    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(3030, deviceCallback);
    }

    /**
     * 同步/异步查询设备菜单项
     */
    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> deviceCallback) {
        // The menu query always asks for the value all.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3031, "all"), deviceCallback);
    }
}
