/*
 * Builds requests for the camera's cgi-bin HTTP interface and hands each one to the shared
 * DeviceHttpEngine instance, passing the caller's ApiCallback through unchanged. Most methods wrap
 * a property get, set or delete made by DeviceRequest. getFileList assembles its Config.cgi query
 * by hand, and getAllSettings asks for cammenu.xml directly. The class holds no state, so its
 * methods can be called in any order, and each one returns the engine's result as the caller's
 * response type T.
 */
package com.quarero.app.dr.mstar_xsy_lh.device;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    // Maps a file type to the device folder property used in list requests
    private static String getFolderName(int type) {
        // Types 0 to 3 pick the Normal, Event, Park and Photo folders; any other value, such as -1
        // or 4, falls back to DCIM.
        switch (type) {
            case 0: return "Normal";
            case 1: return "Event";
            case 2: return "Park";
            case 3: return "Photo";
        }
        return "DCIM";
    }

    /**
     * Example: api "list", type 1, from 0 and count 20 give
     * cgi-bin/Config.cgi?&action=list&property=Event&format=all&count=20&from=0&backward= with
     * backward left empty; from and count are appended without checks, so the caller must keep
     * them in range.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T getFileList(String api, int type, int from, int count, ApiCallback<T> callback) {
        StringBuilder builder = new StringBuilder("cgi-bin/Config.cgi?");
        builder.append('&').append("action=").append(api);
        builder.append('&').append("property=").append(DeviceApi.getFolderName(type));
        // Only the Photo type asks for jpeg; every other type, including the DCIM fallback, asks
        // for all formats.
        if (type == 3) {
            builder.append("&format=").append("jpeg");
        } else {
            builder.append("&format=").append("all");
        }
        builder.append("&count=").append(count).append("&from=").append(from).append("&backward=");
        return DeviceHttpEngine.getInstance().action(builder.toString(), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T setCommon(String param, String value, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet(param, value), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T getProperties(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("*"), callback);
    }

    /**
     * Asks for the access point name and key in one request, passing each property name to
     * buildGet followed by a null argument.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T getNetworkInfo(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Net.WIFI_AP.SSID", null, "Net.WIFI_AP.CryptoKey", null), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T setFactoryReset(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("reset_to_default", "1"), callback);
    }

    /**
     * Passes the bare path cammenu.xml to the engine instead of a request built by DeviceRequest.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action("cammenu.xml", callback);
    }

    /**
     * takePicture, stopRecord, startRecord and switchRecord all set the Video property and differ
     * only in the value sent: capture, recordoff, recordon or record.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "capture"), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T deleteFile(String path, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildDel(path), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "recordoff"), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "recordon"), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T switchRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "record"), callback);
    }


    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T setFormat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("SD0", "format"), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T setWifiPW(String pwd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", pwd), callback);
    }

    /**
     * Sets both access point properties in a single request, whereas setWiFiSSID and setWifiPW
     * each send one; ssid and pwd are passed on as given.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T setWifiInfo(String ssid, String pwd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid, "Net.WIFI_AP.CryptoKey", pwd), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.*"), callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net", "reset"), callback);
    }

    /**
     * Uses DeviceRequest.build with the setcamid action instead of buildSet, although it names the
     * same property that getCamID reads.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T setCamID(String camId, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", camId), callback);
    }

    /**
     * Sends the phone's current time in its default time zone; Locale.ENGLISH keeps the digits
     * ASCII whatever the device locale.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback){
        // The pattern gives a four-digit year, then a two-digit month, day, hour (0 to 23), minute
        // and second, each field separated by $.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH);
        String time = fmt.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("TimeSettings", time), callback);
    }
}
