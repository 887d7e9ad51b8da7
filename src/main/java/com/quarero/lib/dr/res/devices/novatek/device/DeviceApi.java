/*
 * Static entry points that turn each device operation into a numbered command, with an optional
 * value built by DeviceRequest.getParam or getStr, and pass it to the DeviceHttpEngine singleton.
 * Whether a call blocks depends on the callback's sync flag: synchronous callers get the parsed
 * response back, while asynchronous callers get an empty response holding the pending Call and
 * receive the outcome through onSuccess or onFailure.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    //切换设备工作状态
    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback) {
        // The mode integer is sent as its decimal text, so mode 1 becomes "1".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(3001, String.valueOf(mode)), callback);
    }

    //开始录像
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // Start and stop share command 2001 and differ only in the parameter, "1" to start and "0"
        // to stop.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(2001, "1"), callback);
    }

    //停止录像
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(2001, "0"), callback);
    }

    //查询录像状态
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        // Commands with no value go through the engine's int overload, which builds the request
        // with DeviceRequest.get.
        return DeviceHttpEngine.getInstance().action(2016, callback);
    }

    //拍照
    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(1001, callback);
    }

    //查询存储卡状态
    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3024, callback);
    }

    //查询存储卡剩余空间
    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3017, callback);
    }

    //前后摄像头切换
    public static <T extends DeviceResponse> T switchCamera(String camera, ApiCallback<T> callback) {
        // The camera string is passed through unchanged as the 3028 parameter.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(3028, camera), callback);
    }

    //查询设备Firmware版本号
    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3012, callback);
    }

    //设置WiFi名称
    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        // The SSID here and the password below are sent as the string values of commands 3003 and
        // 3004.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3003, ssid), callback);
    }

    //设置WiFi密码
    public static <T extends DeviceResponse> T setWifiPW(String pw, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3004, pw), callback);
    }

    //请求获取文件列表
    public static <T extends DeviceResponse> T getFileList(int fileType, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3015, callback);
    }

    //用手机时间设置设备时间
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // The time is read from the phone clock at call time and formatted as 24-hour HH:mm:ss;
        // the English locale keeps the digits ASCII whatever the phone's language.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String mTemp = mSimpleDateFormat.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3006, mTemp), callback);
    }

    //用手机日期设置设备日期
    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // The date uses the same approach: a four-digit year, then month and day, joined by
        // hyphens. Time and date are separate commands, so setting both takes two calls.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String mTemp = mSimpleDateFormat.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3005, mTemp), callback);
    }

    //通过cmd和字符串参数执行相应操作
    public static <T extends DeviceResponse> T setByStr(int cmd, String param, ApiCallback<T> callback) {
        // These are generic forms for commands without a dedicated method: setByStr uses
        // DeviceRequest.getStr, setByParam uses getParam and setByCmd sends the bare command.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, param), callback);
    }

    //通过cmd和参数控制开关
    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
    }

    //通过cmd执行相应操作
    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }

    //设备批量查询，all为查询全部
    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        // The fixed value "all" asks command 3031 for every menu item at once.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3031, "all"), callback);
    }

    //获取wifi热点名称和密码
    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3029, callback);
    }

    //获取所有全部设置
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3014, callback);
    }

    //获取支持的视频分辨率
    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3030, callback);
    }

    //删除设备端文件，http地址直接请求，否则通过cmd删除
    public static <T extends DeviceResponse> T deleteFile(String deviceFilePath, ApiCallback<T> callback) {
        // The check is case-sensitive and matches only "http:", so an "https:" path takes the 4003
        // command route; a null path throws NullPointerException before any request is made.
        return deviceFilePath.startsWith("http:") ? DeviceHttpEngine.getInstance().httpAction(deviceFilePath, callback) :  DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(4003, deviceFilePath), callback);
    }

    //发送心跳
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3016, callback);
    }

    //拍摄RAW文件
    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(2017, callback);
    }
}
