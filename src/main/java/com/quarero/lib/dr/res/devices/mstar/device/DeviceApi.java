/*
 * Builds device command strings, mostly through DeviceRequest, and passes each one with the
 * caller's callback to the shared DeviceHttpEngine. Each method returns whatever action returns:
 * the parsed response when the callback is sync, or an object holding only the queued Call, whose
 * result arrives later through the callback. getFileList is the one method that assembles its
 * query by hand, turning a numeric type into a folder name and a format.
 */
package com.quarero.lib.dr.res.devices.mstar.device;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    public static <T extends DeviceResponse> T switchRecord(final ApiCallback<T> callback) {
        String command = DeviceRequest.buildSet("Video", "record");
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T takePicture(final ApiCallback<T> callback) {
        String command = DeviceRequest.buildSet("Video", "capture");
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    /**
     * Delegates with sd1 false, so no storage parameter is sent.
     */
    public static <T extends DeviceResponse> T getFileList(String action, int type, int start, int count, final ApiCallback<T> callback) {
        return getFileList(action, false, type, start, count, callback);
    }

    /**
     * Example: action "dir", sd1 false, type 0, start 0 and count 10 give
     * cgi-bin/Config.cgi?&action=dir&property=Normal&format=all&count=10&from=0&backward=, with
     * backward left empty; the & right after ? appears because every parameter is appended with
     * its own separator.
     */
    public static <T extends DeviceResponse> T getFileList(String action, boolean sd1, int type, int start, int count, ApiCallback<T> callback) {
        StringBuilder sb = new StringBuilder("cgi-bin/Config.cgi?");
        sb.append('&').append("action=").append(action);
        sb.append('&').append("property=").append(getFolderName(type));
        if (sd1) {
            sb.append('&').append("storage=").append("SD1");
        }
        // Only type 3, the Photo folder, asks for jpeg; every other type asks for all, including
        // unknown types that map to DCIM.
        if (type == 3) {
            sb.append("&format=").append("jpeg");
        } else {
            sb.append("&format=").append("all");
        }
        sb.append("&count=").append(count);
        sb.append("&from=").append(start);
        sb.append("&backward=");
        String cmd = sb.toString();
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }


    public static <T extends DeviceResponse> T getProperties(String property, final ApiCallback<T> callback) {
        String command = DeviceRequest.buildGet(property);
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    /**
     * Maps 0 to Normal, 1 to Event, 2 to Park and 3 to Photo; any other value, negative ones
     * included, keeps the DCIM default.
     */
    private static String getFolderName(int type) {
        String dir = "DCIM";
        switch (type) {
            case 0:
                dir = "Normal";
                break;
            case 1:
                dir = "Event";
                break;
            case 2:
                dir = "Park";
                break;
            case 3:
                dir = "Photo";
                break;
            default:
                break;
        }

        return dir;
    }

    public static <T extends DeviceResponse> T getAllSettings(final ApiCallback<T> callback) {
        // A fixed path sent as it is, without going through DeviceRequest.
        String command = "cdv/cammenu.xml";
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(final ApiCallback<T> callback) {
        String command = DeviceRequest.buildGet("Camera.Preview.MJPEG.status.record");
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T getSDStatus(final ApiCallback<T> callback) {
        String command = DeviceRequest.buildGet("Camera.Menu.GetSD");
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T getCamID(final ApiCallback<T> callback) {
        String command = DeviceRequest.buildGet("Camera.Preview.Source.1.Camid");
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(final ApiCallback<T> callback) {
        // Uses the phone's current time in the default time zone, with the six fields joined by $;
        // Locale.ENGLISH keeps the digits ASCII whatever the phone's locale.
        String time = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH).format(new Date());
        String command = DeviceRequest.buildSet("TimeSettings", time);
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T setWifiInfo(String nwSsid, String nwKey, final ApiCallback<T> callback) {
        // Sets SSID and key in one request, while setWiFiSSID and setWifiPW each send one of them
        // alone.
        String command = DeviceRequest.buildSet("Net.WIFI_AP.SSID", nwSsid, "Net.WIFI_AP.CryptoKey", nwKey);
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T reconnectWifi(final ApiCallback<T> callback) {
        String command = DeviceRequest.buildSet("Net", "reset");
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(String nwSsid, final ApiCallback<T> callback) {
        String command = DeviceRequest.buildSet("Net.WIFI_AP.SSID", nwSsid);
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String nwKey, final ApiCallback<T> callback) {
        String command = DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", nwKey);
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T setCamID(String camId, final ApiCallback<T> callback) {
        // Unlike the other setters, this one goes through DeviceRequest.build with the setcamid
        // action name.
        String command = DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", camId);
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T deleteFile(String fileName, final ApiCallback<T> callback) {
        String command = DeviceRequest.buildDel(fileName);
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    public static <T extends DeviceResponse> T setFormat(final ApiCallback<T> callback) {
        String command = DeviceRequest.buildSet("SD0", "format");
        return DeviceHttpEngine.getInstance().action(command, callback);
    }

    /**
     * Generic setter for any property and value pair that no named method above covers.
     */
    public static <T extends DeviceResponse> T setCommon(String cmd, String val, final ApiCallback<T> callback) {
        String command = DeviceRequest.buildSet(cmd, val);
        return DeviceHttpEngine.getInstance().action(command, callback);
    }
}
