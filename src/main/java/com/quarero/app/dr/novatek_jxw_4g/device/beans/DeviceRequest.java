/*
 * Lists the numeric command codes of the camera's HTTP command interface and turns a code with
 * optional par and str values into the request path and query. The three short helpers all funnel
 * into the three-argument get, passing null for the parts they leave out.
 */
package com.quarero.app.dr.novatek_jxw_4g.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {
    public static final int CMD_SWITCH_MODE = 3001;
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002;
    public static final int CMD_SET_WIFI_NAME = 3003;
    public static final int CMD_SET_WIFIPW = 3004;
    public static final int CMD_SET_DATE = 3005;
    public static final int CMD_SET_TIME = 3006;
    public static final int CMD_SET_LANGUAGE = 3008;
    public static final int CMD_FORMAT = 3010;
    public static final int CMD_RESET = 3011;
    public static final int CMD_VERSION = 3012;
    public static final int CMD_ALL_SETTINGS = 3014;
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_HEART_BEAT = 3016;
    public static final int CMD_GET_FREE_SPACE = 3017;
    public static final int CMD_RECONNECT_WIFI = 3018;
    public static final int CMD_GET_SD_STATUS = 3024;
    public static final int CMD_SWITCH_CAMERA = 3028;
    public static final int CMD_GET_WIFI_INFO = 3029;
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;
    public static final int CMD_PARKING_GUARD = 3101;
    public static final int CMD_RECORD_MODE = 2012;
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;
    public static final int CMD_LOOPING = 2003;
    public static final int CMD_WDR = 2004;
    public static final int CMD_MOTION_DECTECT = 2006;
    public static final int CMD_SOUNDINDICATOR = 2007;
    public static final int CMD_WATERMARK = 2008;
    public static final int CMD_GSENSORDPI = 2011;
    public static final int CMD_PIC_RESOLUTION = 1002;
    public static final int CMD_VIDEO_RESOLUTION = 2002;
    public static final int CMD_MOVIE_LIVEVIEW_START = 2015;
    public static final int CMD_PARKING_MONITOR = 9968;
    public static final int CMD_SPEAKER_VOLUME = 9952;
    public static final int CMD_AUTO_POWER_OFF = 9993;
    public static final int CMD_RECORD_STATUS = 2016;
    public static final int CMD_DELETE_ONE = 4003;
    public static final int CMD_GET_THUMB = 4001;
    public static final int CMD_CAPTURE = 1001;
    public static final int CMD_RECORD = 2001;
    public static final int CMD_RAW_ENCODE = 2017;
    public static final int CMD_MOVIE_PARK = 3038;


    /**
     * Sends the command alone, so get(3016) gives /?custom=1&cmd=3016.
     */
    public static String get(int cmd) {
        return get(cmd, null, null);
    }

    /**
     * par and str are alternatives in these two helpers; only the three-argument get can send
     * both.
     */
    public static String getParam(int cmd, String param) {
        return get(cmd, param, null);
    }

    public static String getStr(int cmd, String str) {
        return get(cmd, null, str);
    }

    /**
     * Always begins with /?custom=1&cmd= and the code. A non-null param adds &par= before a
     * non-null str adds &str=, and a null skips its key entirely. Values are appended verbatim, so
     * get(2001, "1", "x") yields /?custom=1&cmd=2001&par=1&str=x.
     */
    public static String get(int cmd, String param, String str) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/?custom=1").append("&cmd=").append(cmd);
        if (param != null) {
            stringBuilder.append("&par=").append(param);
        }
        if (str != null) {
            stringBuilder.append("&str=").append(str);
        }
        return stringBuilder.toString();
    }
}
