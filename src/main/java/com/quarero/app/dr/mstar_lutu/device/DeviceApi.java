/*
 * Builds command strings for the connected camera's HTTP CGI interface and sends each one through
 * the DeviceHttpEngine singleton. Each method returns whatever that engine's action call returns
 * for the given callback. getFileList assembles the Config.cgi query by hand. The other methods
 * use DeviceRequest builders for get, set, delete and camera-id commands, or a fixed path for the
 * settings menu XML. The class keeps no state of its own.
 */
package com.quarero.app.dr.mstar_lutu.device;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {
    /**
     * Maps the file type to the property value: 0 Normal, 1 Event, 2 Park, 3 Photo, and any other
     * value DCIM.
     */
    private static String getTypeFolder(final int type) {
        switch (type) {
            case 0:
                return "Normal";
            case 1:
                return "Event";
            case 2:
                return "Park";
            case 3:
                return "Photo";
        }
        return "DCIM";
    }
    /**
     * Example: getFileList("dir", 3, 0, 50, cb) sends
     * "cgi-bin/Config.cgi?&action=dir&property=Photo&format=jpeg&count=50&from=0&backward=". Every
     * parameter, including the first, is preceded by '&'.
     */
    public static <T extends DeviceResponse> T getFileList(final String action, final int fileType, final int from, final int count, ApiCallback<T> callback) {
        StringBuilder params = new StringBuilder();
        params.append("cgi-bin/Config.cgi?");
        //action
        params
                .append('&')
                .append("action=")
                .append(action);

        //type[option]
        {
            params.append('&')
                    .append("property=");
            params.append(getTypeFolder(fileType));
        }


        // Only type 3 asks for jpeg. All other types, including unknown ones sent as DCIM, ask for
        // all formats.
        if (fileType == 3) {
            params.append('&')
                    .append("format=");
            params.append("jpeg");
        } else {
            params.append('&')
                    .append("format=");
            params.append("all");
        }

        //count
        params.append("&count=")
                .append(count);

        //from
        params.append("&from=");
        params.append(from);
        //backward
        params.append("&backward=");
        final String cmd = params.toString();
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    public static <T extends DeviceResponse> T getProperties(String key,ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet(key), callback);
    }
    public static <T extends DeviceResponse> T deleteFile(String path, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildDel(path), callback);
    }
    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "capture"), callback);
    }
    public static <T extends DeviceResponse> T switchRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "record"), callback);
    }
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.record"), callback);
    }
    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"), callback);
    }
    public static <T extends DeviceResponse> T setCamID(String ID, ApiCallback<T> callback) {
        // Uses the generic builder with the command name setcamid, not the set builder the other
        // setters use.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.build("setcamid","Camera.Preview.Source.1.Camid",ID), callback);
    }
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Formats the phone's current local time as zero-padded year, month, day, hour, minute and
        // second joined by '$'. Locale.ENGLISH keeps the digits ASCII whatever the phone's locale.
        final String currentDate = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("TimeSettings", currentDate), callback);
    }

    public static <T extends DeviceResponse> T getSoundIndicator(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.MovieAudio"), callback);
    }
    public static <T extends DeviceResponse> T setWiFiSSID(String key, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", key), callback);
    }
    public static <T extends DeviceResponse> T setWifiInfo(String ssid,String pwd, ApiCallback<T> callback) {
        // Sends the SSID and the key as two key/value pairs in one request, unlike the separate
        // setters above and below.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid,"Net.WIFI_AP.CryptoKey",pwd), callback);

    }
    public static <T extends DeviceResponse> T setWifiPW(String key, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", key), callback);

    }
    public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net", "reset"), callback);
    }
    /**
     * Passes any caller-chosen key and value straight to the set builder, so no check limits which
     * setting is changed.
     */
    public static <T extends DeviceResponse> T setCommon(String dataBase,String state,ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet(dataBase, state), callback);
    }
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        // Requests the menu XML by plain path instead of a DeviceRequest, so the engine receives
        // it as it stands.
        return DeviceHttpEngine.getInstance().action("cdv/cammenu.xml", callback);
    }
    public static <T extends DeviceResponse> T setFormat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("SD0","format"), callback);
    }

}
