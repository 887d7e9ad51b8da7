/*
 * Holds the numeric command codes for the camera and builds the query string that carries them.
 * Every request starts with /?custom=1&cmd=<code>, optionally followed by &par= and then &str=.
 * The shortcuts get, getParam and getStr leave the unused parts null. DeviceApi picks a code from
 * here and passes either the bare code or the built string to the HTTP engine.
 */
package com.quarero.app.dr.novatek_wjc.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {
    /**
     * The codes are plain ints, and get appends whichever code is passed without checking it
     * against this list.
     */
    public static final int CMD_ALL_SETTINGS = 3014;
    public static final int CMD_CAPTURE = 1001;
    public static final int CMD_DELETE_ONE = 4003;
    public static final int CMD_EV = 2005;
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_FORMAT = 3010;
    public static final int CMD_GET_FREE_SPACE = 3017;
    public static final int CMD_GET_SD_STATUS = 3024;
    public static final int CMD_GET_THUMB = 4001;
    public static final int CMD_GET_WIFI_INFO = 3029;
    public static final int CMD_GSENSORDPI = 2011;
    public static final int CMD_HEART_BEAT = 3016;
    public static final int CMD_LOOPING = 2003;
    public static final int CMD_MOTION_DECTECT = 2006;
    public static final int CMD_PARKING_MODE = 3101;
    public static final int CMD_PIC_RESOLUTION = 1002;
    public static final int CMD_RAW_ENCODE = 2017;
    public static final int CMD_RECONNECT_WIFI = 3018;
    public static final int CMD_RECORD = 2001;
    public static final int CMD_RECORD_MODE = 2012;
    public static final int CMD_RECORD_STATUS = 2016;
    public static final int CMD_RESET = 3011;
    public static final int CMD_SET_DATE = 3005;
    public static final int CMD_SET_TIME = 3006;
    public static final int CMD_SET_WIFIPW = 3004;
    public static final int CMD_SET_WIFI_NAME = 3003;
    public static final int CMD_SOUNDINDICATOR = 2007;
    public static final int CMD_SWITCH_CAMERA = 3028;
    public static final int CMD_SWITCH_MODE = 3001;
    public static final int CMD_VERSION = 3012;
    public static final int CMD_VIDEO_RESOLUTION = 2002;
    public static final int CMD_WATERMARK = 2008;
    public static final int CMD_WDR = 2004;
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002;
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;

    // 停车监控相关
    public static final int CMD_PARKING_TIME = 9968;
    public static final int CMD_PARKING_FRAME = 9967;

    public DeviceRequest() {
    }

    /**
     * A command with neither par nor str; for example, get(3016) gives /?custom=1&cmd=3016.
     */
    public static String get(int cmd) {
        return get(cmd, null, null);
    }

    public static String getParam(int cmd, String param) {
        return get(cmd, param, null);
    }

    public static String getStr(int cmd, String str) {
        return get(cmd, null, str);
    }

    /**
     * A null param or str leaves that key out entirely, and values are appended exactly as given.
     * For example, get(2001, "1", null) yields /?custom=1&cmd=2001&par=1. With both values set,
     * par always comes before str.
     */
    public static String get(int cmd, String param, String str) {
        StringBuilder builder = new StringBuilder("/?custom=1");
        builder.append("&cmd=").append(cmd);
        if (param != null) {
            builder.append("&par=").append(param);
        }
        if (str != null) {
            builder.append("&str=").append(str);
        }
        return builder.toString();
    }
}
