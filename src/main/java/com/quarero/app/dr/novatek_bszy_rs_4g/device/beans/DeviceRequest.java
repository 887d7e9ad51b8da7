/*
 * Holds the camera's numeric command codes and builds the relative query string that carries them.
 * Every string starts with "/?custom=1&cmd=" and the code, optionally followed by a par value, a
 * str value, or both in that order.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {

    /**
     * Each code is sent as the cmd value; all codes in this class are distinct.
     */
    public static final int CMD_SWITCH_MODE = 3001;
    public static final int CMD_RECORD = 2001;
    public static final int CMD_SWITCH_CAMERA = 3028;
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;
    public static final int CMD_RECORD_STATUS = 2016;
    public static final int CMD_ALL_SETTINGS = 3014;
    public static final int CMD_VERSION = 3012;
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_HEART_BEAT = 3016;
    public static final int CMD_DELETE_ONE = 4003;
    public static final int CMD_GET_FREE_SPACE = 3017;
    public static final int CMD_GET_SD_STATUS = 3024;
    public static final int CMD_GET_WIFI_INFO = 3029;
    public static final int CMD_REQUEST_STREAM = 8057;
    public static final int CMD_RELEASE_STREAM = 8070;
    public static final int CMD_CAPTURE = 1001;
    public static final int CMD_RAW_ENCODE = 2017;
    public static final int CMD_SET_TIME = 3006;
    public static final int CMD_SET_DATE = 3005;
    public static final int CMD_SET_WIFIPW = 3004;
    public static final int CMD_SET_WIFI_NAME = 3003;
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002;
    public static final int CMD_RECORD_MODE = 2012;
    public static final int CMD_MOVIE_PARK = 3038;
    public static final int CMD_LOOPING = 2003;
    public static final int CMD_WATERMARK = 2008;
    public static final int CMD_WDR = 2004;
    public static final int CMD_VIDEO_RESOLUTION = 2002;
    public static final int CMD_PIC_RESOLUTION = 1002;
    public static final int CMD_GSENSORDPI = 2011;
    public static final int CMD_SOUNDINDICATOR = 2007;
    public static final int CMD_MOTION_DECTECT = 2006;
    public static final int CMD_FORMAT = 3010;
    public static final int CMD_RESET = 3011;

    public static final int CMD_DRIVING_BEHAVIOR = 8063;
    public static final int CMD_MALFUNCTION_REMIND = 8062;
    public static final int CMD_UPGRADE_CHECK = 8061;
    public static final int CMD_COLLISION_ALARM = 8064;
    public static final int CMD_DEVICE_ONOFF = 8065;
    public static final int CMD_GET_THUMB = 4001;
    public static final int CMD_RECONNECT_WIFI = 3018;

    public static final int CMD_PARK_GSENSOR_DPI = 8071;

    public static final int CMD_DETECT_BATTERY = 6002;
    public static final int CMD_PARKING_MODE = 6001;

    /**
     * Code only, e.g. get(3016) gives "/?custom=1&cmd=3016".
     */
    public static String get(int cmd) {
        return get(cmd, null, null);
    }
    /**
     * Sends the value as par, e.g. getParam(2001, "1") gives "/?custom=1&cmd=2001&par=1".
     */
    public static String getParam(int cmd, String params) {
        return get(cmd, params, null);
    }
    /**
     * Sends the value as str, e.g. getStr(3031, "all") gives "/?custom=1&cmd=3031&str=all".
     */
    public static String getStr(int cmd, String str) {
        return get(cmd, null, str);
    }
    /**
     * Null means leave that field out, but an empty string is kept, so getParam(3001, "") ends in
     * "&par=". Values are appended verbatim with no encoding, and with both present par always
     * comes before str, e.g. get(2001, "1", "x") gives "/?custom=1&cmd=2001&par=1&str=x".
     */
    public static String get(int cmd, String params, String str) {
        StringBuilder builder = new StringBuilder();
        builder.append("/?custom=1");
        builder.append("&cmd=").append(cmd);
        if(params != null) {
            builder.append("&par=").append(params);
        }
        if(str != null) {
            builder.append("&str=").append(str);
        }
        return builder.toString();
    }



}
