package com.quarero.app.dr.mstar_wykj.device;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    /**
     * 设置公用项目
     */
    public static <T extends DeviceResponse> T setCommon(String property, String value, ApiCallback<T> callback) {
        // Every call goes through the shared DeviceHttpEngine instance, and its result is returned
        // unchanged.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet(property, value), callback);
    }

    /**
     * 获取录像状态
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.record"), callback);
    }


    /**
     * 切换录像状态
     *
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T switchRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "record"), callback);
    }

    /**
     * 拍照
     *
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "capture"), callback);
    }

    /**
     * 获取CamID
     *
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"), callback);
    }

    /**
     * 设置CamID
     *
     * @param camID    CamID
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T setCamID(String camID, ApiCallback<T> callback) {
        // Unlike the other setters, this uses its own action name, setcamid, rather than a plain
        // set request.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", camID), callback);
    }
    /**
     * 设置WifiSSID
     *
     * @param ssid     ssid
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid), callback);
    }

    /**
     * 设置WifiPW
     *
     * @param password WifiPassword
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T setWifiPW(String password, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", password), callback);
    }


    /**
     * 设置Wifi的SSID和密码
     * @param ssid ssid
     * @param password password
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T setWifiInfo(String ssid, String password, ApiCallback<T> callback) {
        // Sends the SSID and the key in a single request instead of two separate calls.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid, "Net.WIFI_AP.CryptoKey",password), callback);
    }


    /**
     * 重置Wifi网络
     *
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net", "reset"), callback);
    }

    /**
     * 设备格式化　
     *
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T setFormat(ApiCallback<T> callback) {
        // This is destructive: it requests formatting of the SD0 card.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("SD0", "format"), callback);
    }

    /**
     * 设置时间
     *
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Fields run from year to second, separated by '$', taken from the phone's clock in its
        // default time zone. Locale.ENGLISH keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH);
        String date = format.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("TimeSettings", date), callback);
    }

    /**
     * 获得设备所有属性
     *
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T getProperties(ApiCallback<T> callback) {
        // The "*" wildcard asks for every property in one call.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("*"), callback);
    }

    /**
     * 获取设备设置
     * @param callback 回调
     * @param <T> DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        // Requests a fixed file path on the device instead of building a Config.cgi query.
        return DeviceHttpEngine.getInstance().action("cdv/cammenu.xml", callback);
    }


    /**
     * 删除文件
     *
     * @param url      文件路径
     * @param callback 回调
     * @param <T>      DeviceResponse
     * @return DeviceResponse
     */
    public static <T extends DeviceResponse> T deleteFile(String url, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildDel(url), callback);
    }


    /**
     * 获取文件列表
     */
    public static <T extends DeviceResponse> T getFileList(String div, int type, int pageStart, int countPerPage, ApiCallback<T> callback) {
        // Example with div "dir", type 0, pageStart 0 and countPerPage 20:
        // cgi-bin/Config.cgi?&action=dir&property=Normal&format=all&count=20&from=0&backward= .
        // The backward parameter is always sent with an empty value.
        StringBuilder builder = new StringBuilder("cgi-bin/Config.cgi?");
        builder.append('&');
        builder.append("action=");
        builder.append(div);
        builder.append('&');
        builder.append("property=");
        builder.append(getPropertyName(type));
        // type 3 is the photo list
        if (type == 3) {
            builder.append("&format=");
            builder.append("jpeg");
        } else {
            builder.append("&format=");
            builder.append("all");
        }

        builder.append("&count=").append(countPerPage)
                .append("&from=").append(pageStart)
                .append("&backward=");
        return DeviceHttpEngine.getInstance().action(builder.toString(), callback);
    }

    /**
     * Maps the list type to a property name: 0 Normal, 1 Event, 2 Park, 3 Photo. Any other value
     * falls back to DCIM.
     */
    private static String getPropertyName(int type) {
        String mode = "DCIM";
        switch (type) {
            case 0:
                mode = "Normal";
                break;
            case 1:
                mode = "Event";
                break;
            case 2:
                mode = "Park";
                break;
            case 3:
                mode = "Photo";
                break;
        }
        return mode;
    }


}
