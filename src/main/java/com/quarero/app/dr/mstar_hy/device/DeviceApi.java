/*
 * Wraps the dashcam's HTTP commands as static calls. Each public method builds a request for one
 * property or action and hands it, with the caller's callback, to the shared DeviceHttpEngine
 * singleton. It returns whatever that action call returns, typed by the callback. Most requests
 * come from DeviceRequest factories (get, set, delete or a named action), but getAllSettings and
 * getFileList pass a raw path string instead. No state is kept here.
 */
package com.quarero.app.dr.mstar_hy.device;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    /**
     * Generic get by property key; the fixed getters below are this same call with a preset key,
     * such as Camera.Menu.* for getCurrentSettings.
     */
    public static <T extends DeviceResponse> T getProperties(String key, ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet(key),apiCallback);
    }
    /**
     * Generic set of one key to one value; unlike setCamID, it goes through the set builder rather
     * than a named action.
     */
    public static <T extends DeviceResponse> T setCommon(String key,String value, ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet(key,value),apiCallback);
    }

    /**
     * Reads only the MovieAudio status entry, a narrower key than the
     * Camera.Preview.MJPEG.status.* request in getRecordStatus.
     */
    public static <T extends DeviceResponse> T getSoundIndicator(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.MovieAudio"),apiCallback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.*"),apiCallback);
    }

    public static <T extends DeviceResponse> T getSDCardInfo(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.CardInfo.*"),apiCallback);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> apiCallback){
        // Passes the bare path cammenu.xml to the engine's string overload instead of building a
        // DeviceRequest.
        return DeviceHttpEngine.getInstance().action("cammenu.xml",apiCallback);
    }

    public static <T extends DeviceResponse> T getCurrentSettings(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.*"),apiCallback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> apiCallback){
        // Stamps the phone's current local time in a $-separated layout, so 14:05:09 ends the
        // value as $14$05$09. Locale.ENGLISH keeps the digits ASCII whatever the phone's locale
        // is.
        final String formatDateTime = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("TimeSettings",formatDateTime),apiCallback);
    }

    public static <T extends DeviceResponse> T setFactoryReset(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("FactoryReset","FactoryReset"),apiCallback);
    }

    public static <T extends DeviceResponse> T setFormat(ApiCallback<T> apiCallback){
        // Sets SD0 to format with no confirmation step here, so any prompt before the request
        // belongs to the caller.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("SD0","format"),apiCallback);
    }

    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"),apiCallback);
    }

    public static <T extends DeviceResponse> T setCamID(String camId,ApiCallback<T> apiCallback){
        // Uses the generic build with the setcamid action name instead of buildSet, so the request
        // is sent as that action on the Camid key.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.build("setcamid","Camera.Preview.Source.1.Camid", camId),apiCallback);
    }

    public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net","reset"),apiCallback);
    }

    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video","capture"),apiCallback);
    }

    public static <T extends DeviceResponse> T lockVideo(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video","lock"),apiCallback);
    }

    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video","recordon"),apiCallback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video","recordoff"),apiCallback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String wifiPW, ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey",wifiPW),apiCallback);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(String wifiSSID, ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID",wifiSSID),apiCallback);
    }

    public static <T extends DeviceResponse> T setWifiInfo(String ssid,String pw,ApiCallback<T> apiCallback){
        // Sends the SSID and the key as two key-value pairs in one set request, rather than the
        // two separate calls setWiFiSSID and setWifiPW would make.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID",ssid,"Net.WIFI_AP.CryptoKey",pw),apiCallback);
    }
    public static <T extends DeviceResponse> T deleteFile(String fileName, ApiCallback<T> apiCallback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildDel(fileName),apiCallback);
    }
    /**
     * Assembles the query by hand, with category mapped through getFileCategory. With actionType
     * a, category 1, from 0 and count 20, the path is
     * cgi-bin/Config.cgi?&action=a&property=Event&format=all&count=20&from=0. The from and count
     * values are appended as given, without any range check.
     */
    public static <T extends DeviceResponse> T getFileList(String actionType,int category,int from,int count, ApiCallback<T> apiCallback){
        StringBuilder commandBuilder = new StringBuilder();
        String commStr = "cgi-bin/Config.cgi?";
        commandBuilder.append(commStr);
        commandBuilder.append('&');
        commandBuilder.append("action=").append(actionType);
        commandBuilder.append('&');
        commandBuilder.append("property=").append(getFileCategory(category));
        if (category == 3) {
            commandBuilder.append("&format=").append("all");
        }else {
            commandBuilder.append("&format=").append("all");
        }
        commandBuilder.append("&count=").append(count);
        commandBuilder.append("&from=").append(from);
        commStr = commandBuilder.toString();
        return DeviceHttpEngine.getInstance().action(commStr,apiCallback);
    }

    /**
     * Maps 0 to Normal, 1 to Event, 2 to Park and 3 to Photo; any other value, negatives included,
     * falls back to DCIM.
     */
    private static String getFileCategory(int category){
        switch (category){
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
