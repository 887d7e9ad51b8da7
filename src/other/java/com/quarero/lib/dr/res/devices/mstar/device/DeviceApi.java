/*
 * Static entry points for device commands, each turning one operation into a request path and
 * handing it to the shared DeviceHttpEngine with the caller's callback. Most paths come from the
 * DeviceRequest builders; getAllSettings and getFileList pass a path written here. Each method
 * returns whatever the engine returns. For a sync callback that is the parsed response. For an
 * async callback it is a response whose call field holds the queued call, with the outcome
 * delivered later through the callback.
 */
package com.quarero.lib.dr.res.devices.mstar.device;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {
    public DeviceApi() {
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.record"), callback);
    }

    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.GetSD"), callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // The date and time fields are zero-padded, in 24-hour form, separated by '$', and taken
        // from the phone's current time in its default time zone. Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale.
        String currentTime = (new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH)).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("TimeSettings", currentTime), callback);
    }

    public static <T extends DeviceResponse> T getProperties(String cmd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet(cmd), callback);
    }

    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"), callback);
    }

    public static <T extends DeviceResponse> T setCamID(String value, ApiCallback<T> callback) {
        // Unlike the get and set helpers, this uses the general builder with an explicit action
        // name, key and value.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", value), callback);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        // A plain relative path rather than a DeviceRequest, so the engine requests this file
        // directly under the device address.
        return DeviceHttpEngine.getInstance().action("cdv/cammenu.xml", callback);
    }

    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "capture"), callback);
    }

    public static <T extends DeviceResponse> T switchRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "record"), callback);
    }

    public static <T extends DeviceResponse> T deleteFile(String filePath, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildDel(filePath), callback);
    }

    public static <T extends DeviceResponse> T setCommon(String key, String value, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet(key, value), callback);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid), callback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String password, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", password), callback);
    }

    public static <T extends DeviceResponse> T setWifiInfo(String ssid, String pw, ApiCallback<T> callback) {
        // Sends both keys in one request instead of the two separate calls above.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid, "Net.WIFI_AP.CryptoKey", pw), callback);
    }

    public static <T extends DeviceResponse> T setFormat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("SD0", "format"), callback);
    }

    public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net", "reset"), callback);
    }

    /**
     * Same listing, read from the default storage without the SD1 storage parameter.
     */
    public static <T extends DeviceResponse> T getFileList(String action, int property, int from, int count, ApiCallback<T> callback) {
        return getFileList(action, false, property, from, count, callback);
    }

    /**
     * Builds the listing query by hand. For action "dir", useSDCard false, property 1, from 0 and
     * count 20 the path is
     * "cgi-bin/Config.cgi?&action=dir&property=Event&format=all&count=20&from=0&backward=". The
     * property code picks the folder through folderName, and from and count page through the
     * results.
     */
    public static <T extends DeviceResponse> T getFileList(String action, boolean useSDCard, int property, int from, int count, ApiCallback<T> callback) {
        StringBuilder builder = new StringBuilder();
        builder.append("cgi-bin/Config.cgi?");
        builder.append('&');
        builder.append("action=");
        builder.append(action);
        builder.append('&');
        builder.append("property=");
        builder.append(folderName(property));
        // Only for SD-card listings is storage=SD1 inserted, between property and format.
        if(useSDCard) {
            builder.append('&');
            builder.append("storage=");
            builder.append("SD1");
        }
        // Property 3 maps to the Photo folder and asks for jpeg only; every other code asks for
        // format=all.
        if(property == 3) {
            builder.append("&format=");
            builder.append("jpeg");
        } else {
            builder.append("&format=");
            builder.append("all");
        }
        builder.append("&count=");
        builder.append(count);
        builder.append("&from=");
        builder.append(from);
        builder.append("&backward=");
        return DeviceHttpEngine.getInstance().action(builder.toString(), callback);
    }

    /**
     * Maps a listing code to a folder name: 0 Normal, 1 Event, 2 Park, 3 Photo. Both -1 and any
     * unknown code fall back to DCIM.
     */
    private static String folderName(int property) {
        String folder;
        switch(property) {
            case -1:
                folder = "DCIM";
                break;
            case 0:
                folder = "Normal";
                break;
            case 1:
                folder = "Event";
                break;
            case 2:
                folder = "Park";
                break;
            case 3:
                folder = "Photo";
                break;
            default:
                folder = "DCIM";
        }

        return folder;
    }
}
