/*
 * Static helpers that turn dashcam commands into request URLs and hand each URL and a callback to
 * the shared DeviceHttpEngine instance, returning whatever its action call returns. Most methods
 * build the URL with DeviceRequest's get, set, delete or generic builders and fixed property
 * names; getAllSettings and getFileList write the path directly. The class keeps no state, so it
 * imposes no call order itself. Only playbackEnter changes its callback, adding a 500 ms delay
 * through DelayApiCallback.
 */
package com.quarero.app.dr.mstar_xsy.device;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    public static <T extends DeviceResponse> T getProperties(String property, ApiCallback<T> callback) {
        String url = DeviceRequest.buildGet(property);
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T setCommon(String property, String value, ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet(property, value);
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // The time is taken in the default time zone and written as a four-digit year, then
        // two-digit month, day, 24-hour hour, minute and second, joined by '$'. Locale.ENGLISH
        // stops the device's locale from changing the output.
        String date = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH).format(new Date());
        String url = DeviceRequest.buildSet("TimeSettings", date);
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T playbackEnter(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("Playback", "enter");
        // This is the only command that wraps its callback, so callers learn that playback was
        // entered 500 ms after the engine reports it, on whichever thread delivers that report.
        return DeviceHttpEngine.getInstance().action(url, new DelayApiCallback<>(callback, 500));
    }

    public static <T extends DeviceResponse> T playbackExit(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("Playback", "exit");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T playbackPlaying(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("Playback", "playing");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T interfaceSetting(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("APPInterface", "setting");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T interfaceNormal(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("APPInterface", "normal");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T interfaceExit(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("APPInterface", "app_exit");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T switchRecord(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("Video", "record");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("Video", "capture");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        // A fixed relative path fetches the camera menu XML, instead of a command built by
        // DeviceRequest.
        String url = "cdv/cammenu.xml";
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T setCamID(String camId, ApiCallback<T> callback) {
        // Uses the generic builder with the action setcamid rather than buildSet, on the same
        // property that getCamID reads.
        String url = DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", camId);
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> callback) {
        String value = "Camera.Preview.Source.1.Camid";
        String url = DeviceRequest.buildGet(value);
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T setFormat(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("SD0", "format");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T factoryReset(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("FactoryReset", "reset");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T deleteFile(String name, ApiCallback<T> callback) {
        // The name goes to buildDel exactly as given; this class neither checks nor encodes it.
        String url = DeviceRequest.buildDel(name);
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T setWifiInfo(String ssid, String password, ApiCallback<T> callback) {
        // SSID and key go out in one URL and one request. setWiFiSSID and setWifiPW below send
        // each of them on its own.
        String url = DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid, "Net.WIFI_AP.CryptoKey", password);
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

  public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
    String url = DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid);
    return DeviceHttpEngine.getInstance().action(url, callback);
  }

  public static <T extends DeviceResponse> T setWifiPW(String passWord, ApiCallback<T> callback) {
    String url = DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", passWord);
    return DeviceHttpEngine.getInstance().action(url, callback);
  }

  public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> callback) {
        String url = DeviceRequest.buildSet("Net", "reset");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        String url = DeviceRequest.buildGet("Camera.Preview.MJPEG.status.record");
        return DeviceHttpEngine.getInstance().action(url, callback);
    }

    /**
     * Builds the listing query by hand. For example, name "dir", type 3, from 0 and count 10 give
     * cgi-bin/Config.cgi?&action=dir&property=Photo&format=jpeg&count=10&from=0&backward= . The
     * first parameter also starts with '&', and backward is sent with an empty value.
     */
    public static <T extends DeviceResponse> T getFileList(String name, int type, int from, int count, ApiCallback<T> callback) {
        StringBuilder url = new StringBuilder("cgi-bin/Config.cgi?");
        url.append('&').append("action=").append(name);
        url.append('&').append("property=").append(getTypeName(type));
        // Only the photo type asks for jpeg. Every other type, including unknown ones mapped to
        // DCIM, asks for all formats.
        if (type == 3) {
            url.append("&format=").append("jpeg");
        } else {
            url.append("&format=").append("all");
        }
        url.append("&count=").append(count);
        url.append("&from=").append(from);
        url.append("&backward=");
        return DeviceHttpEngine.getInstance().action(url.toString(), callback);
    }

    /**
     * Maps 0 to 3 onto the device's folder names. Any other value, negative ones included, falls
     * back to DCIM.
     */
    private static String getTypeName(int type) {
        switch (type) {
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
