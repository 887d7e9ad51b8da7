/*
 * Defines the numeric commands the camera understands and turns a command plus an optional
 * argument into the relative query string that DeviceApi sends. All builders funnel into get(cmd,
 * param, str), which always starts with custom=1 and the command, and appends par and str only
 * when they are non-null.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {

    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;// 查询菜单项
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;// 查询分辨率
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002;// 查询
    public static final int CMD_GET_WIFI_INFO = 3029;// 查询WiFi 名称及密码
    public static final int CMD_ALL_SETTINGS = 3014;// 所有设置
    public static final int CMD_RAW_ENCODE = 2017;// 一键拍摄照片
    public static final int CMD_SWITCH_CAMERA = 3028;// 切换前后置摄像头

    public static final int CMD_GET_THUMB = 4001;// 获取缩略图
    public static final int CMD_DELETE_ONE = 4003;// 删除一个文件

    // 录像
    public static final int CMD_RECORD = 2001;
    public static final int CMD_RECORD_STATUS = 2016;
    public static final int CMD_VIDEO_RESOLUTION = 2002;

    // 拍照
    public static final int CMD_CAPTURE = 1001;
    public static final int CMD_PIC_RESOLUTION = 1002;


    public static final int CMD_WDR = 2004;
    public static final int CMD_LOOPING = 2003;
    public static final int CMD_GSENSORDPI = 2011;
    public static final int CMD_MOTION_DECTECT = 2006;
    public static final int CMD_SOUNDINDICATOR = 2007;
    public static final int CMD_PARKING_GUARD = 9991;
    public static final int CMD_PARKING_MONITOR = 9992;
    public static final int CMD_MOVIE_PARK = 3038;
    public static final int CMD_MOVIE_LIVEVIEW_START = 2015;
    public static final int CMD_WATERMARK = 2008;
    public static final int CMD_RECORD_MODE = 2012;
    public static final int CMD_AUTO_POWER_OFF = 9993;
    public static final int CMD_SET_WIFI_NAME = 3003;
    public static final int CMD_RECONNECT_WIFI = 3018;
    // 系统
    public static final int CMD_FORMAT = 3010;
    public static final int CMD_RESET = 3011;
    public static final int CMD_VERSION = 3012;
    public static final int CMD_SET_LANGUAGE = 3008;// 设置语言
    public static final int CMD_SET_DATE = 3005;
    public static final int CMD_SET_TIME = 3006;
    public static final int CMD_SET_WIFIPW = 3004;

    // 其他
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_GET_FREE_SPACE = 3017;
    public static final int CMD_GET_SD_STATUS = 3024;
    public static final int CMD_HEART_BEAT = 3016;
    public static final int CMD_SWITCH_MODE = 3001;


    /**
     * With both arguments null the query carries only custom and cmd, so get(3016) returns
     * /?custom=1&cmd=3016.
     */
    public static String get(int cmd) {
        return get(cmd, null, null);
    }

    /**
     * getParam and getStr differ only in which slot receives the value; the other slot stays null
     * and is left out.
     */
    public static String getParam(int cmd, String param) {
        return get(cmd, param, null);
    }

    public static String getStr(int cmd, String str) {
        return get(cmd, null, str);
    }

    /**
     * Order is fixed as custom, cmd, par, then str, so get(3001, "2", "x") gives
     * /?custom=1&cmd=3001&par=2&str=x. Values are appended exactly as given with no escaping, and
     * an empty string is still appended, producing par= with nothing after it.
     */
    public static String get(int cmd, String param, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("/?custom=1");
        sb.append("&cmd=" + cmd);
        if (param != null) {
            sb.append("&par=" + param);
        }
        if (str != null) {
            sb.append("&str=" + str);
        }
        return sb.toString();
    }
}
