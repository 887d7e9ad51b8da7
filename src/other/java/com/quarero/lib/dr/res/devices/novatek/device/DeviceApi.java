/*
 * Offers static entry points for device commands. Each one turns a numeric command id and an
 * optional value into a request string through DeviceRequest. It then hands that string and the
 * caller's ApiCallback to the shared DeviceHttpEngine. Whether a method blocks depends only on
 * callback.sync. A sync callback returns the parsed response, with its status set. An async
 * callback returns at once with a placeholder whose call field holds the queued request, and the
 * result arrives through the callback's hooks.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    /**
     * Uses the plain-id form, so the request carries no value; the same form is used by every
     * method that passes only an id.
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3016, callback);
    }

    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback) {
        // The mode goes out as its decimal text, so mode 2 is sent as "2".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(3001, String.valueOf(mode)), callback);
    }

    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3015, callback);
    }

    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(2017, callback);
    }

    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(1001, callback);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3014, callback);
    }

    /**
     * 查询机器支持的功能
     */
    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3031, "all"), callback);
    }

    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3030, callback);
    }

    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3012, callback);
    }

    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // Starting and stopping share one command id and differ only in the value: "1" here, "0"
        // in stopRecord.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(2001, "1"), callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(2001, "0"), callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(2016, callback);
    }

    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3024, callback);
    }

    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3017, callback);
    }

    /**
     * param is forwarded unchanged, so the caller must supply text in the form the device accepts.
     */
    public static <T extends DeviceResponse> T switchCamera(String param, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(3028, param), callback);
    }

    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // The fixed English locale keeps the pattern's output independent of the phone's default
        // locale; for example, it gives "2024-03-09" for that day.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3005, date), callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Reads the clock separately from setDeviceDate, so the two calls should be made close
        // together for the device clock to match; 09:05:07 is sent as "09:05:07".
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3006, time), callback);
    }

    /**
     * 删除给定的文件
     */
    public static <T extends DeviceResponse> T deleteFile(String path, ApiCallback<T> callback) {
        // Paths starting with "http:" go through httpAction, which always queues the request and
        // never parses a reply. Other paths are sent as a delete command with the path as its
        // value. A null path throws here.
        if (path.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(path, callback);
        } else {
            return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(4003, path), callback);
        }
    }

    /**
     * 设置机器WiFi名称
     */
    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3003, ssid), callback);
    }

    /**
     * 设置机器WiFi密码
     */
    public static <T extends DeviceResponse> T setWifiPW(String pwd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(3004, pwd), callback);
    }

    /**
     * Generic forms for commands without a dedicated method: setByStr and setByParam differ only
     * in which DeviceRequest builder formats the value, and setByCmd sends the bare id.
     */
    public static <T extends DeviceResponse> T setByStr(int cmdId, String value, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmdId, value), callback);
    }

    public static <T extends DeviceResponse> T setByParam(int cmdId, String value, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmdId, value), callback);
    }

    public static <T extends DeviceResponse> T setByCmd(int cmdId, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(cmdId, callback);
    }

    /**
     * 查询机器WIFI名称及密码
     */
    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3029, callback);
    }
}
