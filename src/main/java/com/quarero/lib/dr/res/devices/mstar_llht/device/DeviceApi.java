/*
 * Builds the request path for each device command and hands it, with the caller's ApiCallback, to
 * the shared DeviceHttpEngine, returning whatever the engine returns. With a sync callback that
 * value is the parsed response, filled in before the method returns. With an async callback it is
 * an unparsed placeholder holding the Call, and the real result arrives through the callback. Most
 * paths come from DeviceRequest builders; getFileList assembles its query by hand and uses
 * getFolderName to turn the numeric file type into a property value. The methods keep no state of
 * their own.
 */
package com.quarero.lib.dr.res.devices.mstar_llht.device;

import androidx.annotation.NonNull;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {
    /**
     * get all settings of the device.<br>
     * Url: {DEVICE_IP}/tmx/cammenu.xml<br>
     */
    public static <T extends DeviceResponse> T getAllSettingsTmx(@NonNull ApiCallback<T> deviceCallback) {
        // The 5 makes the engine build a client whose connect, write and read timeouts are all 5
        // seconds, instead of the shared client's 10/60/60.
        return DeviceHttpEngine.getInstance().action("tmx/cammenu.xml", 5, deviceCallback);
    }

    public static <T extends DeviceResponse> T getAllSettings(@NonNull ApiCallback<T> deviceCallback) {
        // No timeout is passed, so the engine uses its shared client.
        return DeviceHttpEngine.getInstance().action("cdv/cammenu.xml", deviceCallback);
    }

    /**
     * get file list.<br>
     *
     * @param action   the action sent to the device
     * @param fileType 0: normal, 1: event, 2: park, 3: photo, other: DCIM
     * @param from     0,1,2,...
     * @param count    get count files
     */
    public static <T extends DeviceResponse> T getFileList(@NonNull String action,
                                                           int fileType,
                                                           int from,
                                                           int count,
                                                           @NonNull ApiCallback<T> deviceCallback) {
        // Reads from the default storage; the six-argument overload adds storage=SD1 only when
        // isSD1 is true.
        return getFileList(action, false, fileType, from, count, deviceCallback);
    }

    /**
     * get file list.<br>
     *
     * @param action   the action sent to the device
     * @param isSD1    true: read from SD1
     * @param fileType 0: normal, 1: event, 2: park, 3: photo, other: DCIM
     * @param from     0,1,2,...
     * @param count    get count files
     */
    public static <T extends DeviceResponse> T getFileList(@NonNull String action,
                                                           boolean isSD1,
                                                           int fileType,
                                                           int from,
                                                           int count,
                                                           @NonNull ApiCallback<T> deviceCallback) {
        // The query starts with "?&". Example: action A, fileType 1, from 0, count 10, not SD1
        // gives cgi-bin/Config.cgi?&action=A&property=Event&format=all&count=10&from=0&backward=
        final StringBuilder url = new StringBuilder("cgi-bin/Config.cgi?");
        url.append('&');
        url.append("action=");
        url.append(action);
        url.append('&');
        url.append("property=");
        url.append(getFolderName(fileType));

        if (isSD1) {
            url.append('&').append("storage=").append("SD1");
        }

        // Photo listings ask for jpeg only; every other type, including the DCIM default, asks for
        // all formats.
        if (fileType == 3) {
            url.append("&format=").append("jpeg");
        } else {
            url.append("&format=").append("all");
        }

        url.append("&count=").append(count);
        url.append("&from=").append(from);
        // backward is always sent with an empty value.
        url.append("&backward=");

        return DeviceHttpEngine.getInstance().action(url.toString(), deviceCallback);
    }

    /**
     * take picture
     */
    public static <T extends DeviceResponse> T takePicture(@NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildSet("Video", "capture");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    /**
     * set : recordon, recordoff
     */
    public static <T extends DeviceResponse> T setRecord(boolean isRecord,
                                                         @NonNull ApiCallback<T> deviceCallback) {
        // One method covers both states: true sends recordon, false sends recordoff.
        String url = DeviceRequest.buildSet("Video", isRecord ? "recordon" : "recordoff");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    /**
     * get the status of recording
     */
    public static <T extends DeviceResponse> T getRecordStatus(@NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildGet("Camera.Preview.MJPEG.status.*");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    /**
     * get sd status
     */
    public static <T extends DeviceResponse> T getSDStatus(@NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildGet("Camera.Menu.GetSD");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    /**
     * get sdcard info
     */
    public static <T extends DeviceResponse> T getSDCardInfo(@NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildGet("Camera.Menu.CardInfo.*");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    /**
     * format the sdcard
     */
    public static <T extends DeviceResponse> T setFormat(@NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildSet("SD0", "format");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    /**
     * set the clock of device
     */
    public static <T extends DeviceResponse> T setDeviceTime(@NonNull ApiCallback<T> deviceCallback) {
        // The formatter is local to the call, so concurrent calls never share a SimpleDateFormat,
        // which is not thread-safe. It uses the phone's default time zone, and Locale.ENGLISH
        // keeps ASCII digits. The six zero-padded fields go from year to seconds with '$' between
        // them, so the device clock receives the phone's local wall time.
        final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH);
        final String time = dateFormater.format(new Date());
        String url = DeviceRequest.buildSet("TimeSettings", time);
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T reset(@NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildSet("FactoryReset", "FactoryReset");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T getProperties(@NonNull String key,
                                                             @NonNull ApiCallback<T> deviceCallback) {
        // The key is passed through unchanged, so any property name is allowed, including wildcard
        // keys ending in ".*" like those used above.
        String url = DeviceRequest.buildGet(key);
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T setCommon(@NonNull String key,
                                                         @NonNull String value,
                                                         @NonNull ApiCallback<T> deviceCallback) {
        // Generic setter; the fixed-key setters below make this same call with their key filled
        // in.
        String url = DeviceRequest.buildSet(key, value);
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T getWiFiSSID(@NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildGet("Net.WIFI_AP.SSID");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(@NonNull String wifiLoginName,
                                                           @NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildSet("Net.WIFI_AP.SSID", wifiLoginName);
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T setWifiPW(@NonNull String wifiLoginPW,
                                                         @NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", wifiLoginPW);
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T setWifiInfo(@NonNull String wifiLoginName,
                                                           @NonNull String wifiLoginPW,
                                                           @NonNull ApiCallback<T> deviceCallback) {
        // Sets name and key in one request, where setWiFiSSID and setWifiPW each send a single
        // pair.
        String url = DeviceRequest.buildSet("Net.WIFI_AP.SSID", wifiLoginName,
                "Net.WIFI_AP.CryptoKey", wifiLoginPW);

        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T reconnectWifi(@NonNull ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildSet("Net", "reset");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T setCamID(String camId, ApiCallback<T> deviceCallback) {
        // Unlike the other setters, this uses DeviceRequest.build with "setcamid" as its first
        // argument rather than buildSet.
        String url = DeviceRequest.build("setcamid",
                "Camera.Preview.Source.1.Camid",
                camId);
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildGet("Camera.Preview.Source.1.Camid");
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    public static <T extends DeviceResponse> T deleteFile(@NonNull String filename, ApiCallback<T> deviceCallback) {
        String url = DeviceRequest.buildDel(filename);
        return DeviceHttpEngine.getInstance().action(url, deviceCallback);
    }

    /**
     * Any value outside 0–3, including negatives, maps to DCIM.
     */
    private static String getFolderName(int fileType) {
        switch (fileType) {
            case 0:
                return "Normal";
            case 1:
                return "Event";
            case 2:
                return "Park";
            case 3:
                return "Photo";
            default:
                return "DCIM";
        }
    }
}
