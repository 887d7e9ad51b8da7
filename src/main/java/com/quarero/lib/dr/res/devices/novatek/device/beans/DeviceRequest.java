/*
 * Holds the numeric command codes sent to the device and builds the relative query path for a
 * command. The three short helpers all delegate to the four-argument get, passing null for
 * whichever of par and str they omit. The path therefore always starts with custom=1 and the cmd,
 * and adds only the parameters that are non-null.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest{
    public static final int CMD_VIDEO_RESOLUTION = 2002;
    public static final int CMD_SWITCH_MODE = 3001;

    public static final int CMD_VERSION = 3012;

    public static final int CMD_RECORD = 2001;
    public static final int CMD_LOOPING = 2003;

    public static final int CMD_GSENSORDPI=2011;
    public static final int CMD_RECORD_MODE=2012;

    public static final int CMD_GET_FREE_SPACE = 3017;
    public static final int CMD_ALL_SETTINGS = 3014;

    public static final int CMD_HEART_BEAT = 3016;
    public static final int CMD_SWITCH_CAMERA= 3028;
    public static final int CMD_SET_TIME= 3006;
    public static final int CMD_SET_DATE= 3005;
    public static final int CMD_GET_WIFI_INFO = 3029;

    public static final int CMD_MOVIE_PARK = 3038;

    public static final int CMD_GET_SD_STATUS = 3024;//获取SD卡状态
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;//获取视频大小选项
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031; //获取所有配置项
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002; //获取某个配置项相关信息

    public static final int CMD_SET_WIFIPW = 3004;
    public static final int CMD_FORMAT = 3010;
    public static final int CMD_RESET = 3011;
    public static final int CMD_WDR = 2004;
    public static final int CMD_SOUNDINDICATOR = 2007;
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_DELETE_ONE = 4003;
    public static final int CMD_GET_THUMB = 4001;
    public static final int CMD_RECONNECT_WIFI = 3018;

    //拍照
    public static final int CMD_CAPTURE = 1001;

    public static final int CMD_MOTION_DECTECT = 2006;
    public static final int CMD_WATERMARK = 2008;
    public static final int CMD_SET_WIFI_NAME = 3003;
    public static final int CMD_RECORD_STATUS = 2016;
    public static final int CMD_RAW_ENCODE = 2017;
    
    
    public static final int CMD_PIC_RESOLUTION = 1002;

    /**
     * get(3014) gives "/?custom=1&cmd=3014" with no further parameters.
     */
    public static String get(int cmd) {
        return get(cmd, null, null);
    }

    public static String getParam(int cmd, String par) {
        return get(cmd, par, null);
    }

    /**
     * Sends text in the str parameter, for example getStr(3003, "abc") gives
     * "/?custom=1&cmd=3003&str=abc".
     */
    public static String getStr(int cmd, String str) {
        return get(cmd, null, str);
    }

    /**
     * Values are appended verbatim with no URL encoding, in the order cmd, par, str; for example
     * get(2001, "1", null) yields "/?custom=1&cmd=2001&par=1".
     */
    public static String get(int cmd, String par, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("/?custom=1&cmd=").append(cmd);
        if (par != null) {
            sb.append("&par=").append(par);
        }
        if (str != null) {
            sb.append("&str=").append(str);
        }
        return sb.toString();
    }

}
