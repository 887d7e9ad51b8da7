/*
 * Exposes each device command as a static method. The method builds a request with DeviceRequest:
 * buildSet for key/value settings, buildGet for property reads, buildDel for deletion, and build
 * for a custom action name. It hands that request and the caller's callback to the
 * DeviceHttpEngine singleton and returns whatever that engine's action returns, typed to the
 * callback's response type T. getFileList is the exception: it assembles its query string by hand
 * and uses getFolderName to turn a numeric file type into a folder name. The class holds no state
 * of its own, and every call shares the one engine instance.
 */
package com.quarero.app.dr.mstar_oli.device;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    /**
     * 设备截图
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&Video=capture
     */
    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> callback) {
        // The capture, record-on and record-off commands all set the same Video key and differ
        // only in the value.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "capture"), callback);
    }

    /**
     * 设备录像
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&Video=recordon
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "recordon"), callback);
    }

    /**
     * 结束录像
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&Video=recordoff
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "recordoff"), callback);
    }

    /**
     * 获取录像状态
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status.*
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.*"), callback);
    }

    /**
     * 获取摄像机属性Cam Id
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=Camera.Preview.Source.1.Camid
     */
    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"), callback);
    }

    /**
     * 设置摄像机属性Cam Id
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=setcamid&Camera.Preview.Source.1.Camid=1
     */
    public static <T extends DeviceResponse> T setCamID(String id, ApiCallback<T> callback) {
        // Unlike the other setters, this one uses the setcamid action instead of set. The
        // camera-id property is the key and id is the value.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", id), callback);
    }

    /**
     * 录像声音指示
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status.MovieAudio
     */
    public static <T extends DeviceResponse> T getSoundIndicator(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.MovieAudio"), callback);
    }

    /**
     * 获取SD 卡状态
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=Camera.Menu.SDInfo
     */
    public static <T extends DeviceResponse> T getSDInfo(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.SDInfo"), callback);
    }

    /**
     * 锁定当前录像
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&Video=lock
     */
    public static <T extends DeviceResponse> T lockVideo(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video","lock"), callback);
    }

    /**
     * 格式化SD卡
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&SD0=format
     */
    public static <T extends DeviceResponse> T setFormat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("SD0", "format"), callback);
    }

    /**
     * 恢复出厂设置
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&FactoryReset=FactoryReset
     */
    public static <T extends DeviceResponse> T setFactoryReset(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("FactoryReset", "FactoryReset"), callback);
    }

    /**
     * 发送心跳
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&StreamStatus=ON
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("StreamStatus", "ON"), callback);
    }

    /**
     * 获取属性
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=*
     */
    public static <T extends DeviceResponse> T getProperties(String properties, ApiCallback<T> callback) {
        // The properties string goes to buildGet unchanged, so a caller can ask for any property
        // path, including a wildcard pattern like the one in the example above.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet(properties), callback);
    }

    /**
     * 重连WiFi
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&Net=reset
     */
    public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net","reset"), callback);
    }

    /**
     * 设置Wi-Fi名称
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&Net.WIFI_AP.SSID=my_SSID
     */
    public static <T extends DeviceResponse> T setWiFiSSID(String id, ApiCallback<T> callback) {
        // The SSID and the password are passed on as given, with no length or character checks
        // here.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", id), callback);
    }

    /**
     * 设置Wi-Fi密码
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&Net.WIFI_AP.CryptoKey=1234567890
     */
    public static <T extends DeviceResponse> T setWifiPW(String pw, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", pw), callback);
    }

    /**
     * Updates the Wi-Fi name and password at once
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&Net.WIFI_AP.SSID=my_SSID&Net.WIFI_AP.CryptoKey=1234567890
     */
    public static <T extends DeviceResponse> T setWifiInfo(String ssid, String pw, ApiCallback<T> callback) {
        // Both keys travel in one request, so name and password change through a single call
        // instead of two separate calls to setWiFiSSID and setWifiPW.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid, "Net.WIFI_AP.CryptoKey", pw), callback);
    }

    /**
     * 设置设备时间
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=set&TimeSettings=yyyy$MM$dd$HH$mm$ss
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Formats the phone's current time in its default time zone. Each field is zero-padded,
        // ordered year first and joined by a literal $, which SimpleDateFormat copies as-is
        // because it is not a pattern letter. Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale is.
        String time = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("TimeSettings", time), callback);
    }

    /**
     * 删除文件
     * localapi: http://192.168.1.1/cgi-bin/Config.cgi?action=del&property=/mnt/nvr/M35_200115_112030_N.AVI
     */
    public static <T extends DeviceResponse> T deleteFile(String path, ApiCallback<T> callback) {
        // path is the file path on the device side, passed unchanged to buildDel.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildDel(path), callback);
    }

    /**
     * enterSetting/exitSetting and enterPlayback/exitPlayback each send a set on the Setting or
     * Playback key with the value enter or exit.
     */
    public static <T extends DeviceResponse> T enterSetting(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Setting", "enter"), callback);
    }

    public static <T extends DeviceResponse> T exitSetting(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Setting", "exit"), callback);
    }

    public static <T extends DeviceResponse> T enterPlayback(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Playback", "enter"), callback);
    }

    public static <T extends DeviceResponse> T exitPlayback(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Playback", "exit"), callback);
    }

    /**
     * 获取文件列表
     *
     * @param type 文件类型
     * @param from 开始文件下标
     * @param count 文件数量
     */
    public static <T extends DeviceResponse> T getFileList(String action, int type, int from, int count, ApiCallback<T> callback) {
        // The query is built as a relative path with no host, and the engine resolves it. With
        // type 0, from 0 and count 20, the result is cgi-bin/Config.cgi?&action= followed by the
        // action, then &property=Normal&format=all&count=20&from=0&backward=.
        StringBuilder url = new StringBuilder("cgi-bin/Config.cgi?");
        url.append('&').append("action=").append(action);
        url.append('&').append("property=").append(getFolderName(type));
        // 3: 图片
        if (type == 3) {
            url.append("&format=").append("all");
        } else {
            url.append("&format=").append("all");
        }
        // count is appended before from, and both are written as plain decimal integers with no
        // range check here.
        url.append("&count=").append(count);
        url.append("&from=").append(from);
        url.append("&backward=");
        // Passes the raw string to the engine's string overload of action instead of a
        // DeviceRequest object.
        return DeviceHttpEngine.getInstance().action(url.toString(), callback);
    }

    /**
     * 设置设备的常用属性
     */
    public static <T extends DeviceResponse> T setCommon(String key, String value, ApiCallback<T> callback) {
        // Generic setter for any key/value pair. The specific setters above are fixed-key cases of
        // the same buildSet call.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet(key, value), callback);
    }

    /**
     * 文件类型映射相册文件夹类型
     */
    private static String getFolderName(int fileType) {
        // Types 0 to 3 map to Normal, Event, Park and Photo. Any other value, including negatives,
        // falls back to DCIM.
        switch (fileType) {
            case 3:
                return "Photo";
            case 1:
                return "Event";
            case 2:
                return "Park";
            case 0:
                return "Normal";
            default:
                return "DCIM";
        }
    }

    /**
     * Requests every property under the Camera.Menu prefix in one get.
     */
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.*"), callback);
    }

}
