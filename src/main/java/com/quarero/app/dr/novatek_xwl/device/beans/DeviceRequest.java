/*
 * Holds the numeric command codes the device understands and builds the relative request path that
 * carries them. That path is a query string with custom=1, the cmd code and an optional par or str
 * argument. getStr, getParam and the one-argument get all funnel into the three-argument get, and
 * DeviceApi uses getStr or getParam for every command that takes an argument.
 */
package com.quarero.app.dr.novatek_xwl.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {

    public static final int CMD_SWITCH_MODE = 3001;//模式切换
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002; //query item

    public static final int CMD_SET_WIFI_NAME = 3003;//设置 wifi ssid
    public static final int CMD_SET_WIFIPW = 3004;//设置wifi 密码
    public static final int CMD_SET_DATE = 3005;
    public static final int CMD_SET_TIME = 3006;
    public static final int CMD_FORMAT = 3010;//格式化
    public static final int CMD_RESET = 3011;//重置
    public static final int CMD_VERSION = 3012;//版本

    public static final int CMD_ALL_SETTINGS = 3014;//所有属性
    public static final int CMD_FILE_LIST = 3015;//文件列表
    public static final int CMD_HEART_BEAT = 3016;    //心跳
    public static final int CMD_SWITCH_CAMERA = 3028;
    public static final int CMD_GET_WIFI_INFO = 3029;
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;
    public static final int CMD_GET_FREE_SPACE = 3017; //获取剩余空间
    public static final int CMD_GET_SD_STATUS = 3024;
    public static final int CMD_RECONNECT_WIFI = 3018; //重连 wifi

    public static final int CMD_CAPTURE = 1001;//抓拍
    public static final int CMD_PIC_RESOLUTION = 1002;//拍照分辨率

    public static final int CMD_RECORD = 2001;//录像
    public static final int CMD_VIDEO_RESOLUTION = 2002;//行车分辨率
    public static final int CMD_LOOPING = 2003; //循环录像
    public static final int CMD_WDR = 2004;//wdr
    public static final int CMD_MOTION_DECTECT = 2006;//移动侦测
    public static final int CMD_SOUNDINDICATOR = 2007;//声音设置
    public static final int CMD_WATERMARK = 2008;//时间水印
    public static final int CMD_GSENSORDPI = 2011;
    public static final int CMD_RECORD_MODE = 2012;

    public static final int CMD_RECORD_STATUS = 2016;//查询 录制 状态
    public static final int CMD_RAW_ENCODE = 2017;//RAW编码

    /**
     * The file path for this command travels in str, as DeviceApi.deleteFile sends it.
     */
    public static final int CMD_DELETE_ONE = 4003;
    public static final int CMD_GET_THUMB = 4001;
    public static final int CMD_PARKING_RECORD = 8903;

    public static final int CMD_MOVIE_PARK_XWL = 8115;

    public static final int CMD_MOVIE_PARK = 3038;
    /**
     * Unlike CMD_MOVIE_PARK, this copy is not final: it starts at 3038 but can be reassigned at
     * run time, so readers must not treat it as a constant.
     */
    public static int CUS_CMD_MOVIE_PARK = 3038;

    public static String getStr(int cmd, String str) {
        return get(cmd, null, str);
    }

    public static String getParam(int cmd, String param) {
        return get(cmd, param, null);
    }

    public static String get(int cmd) {
        return get(cmd, null, null);
    }

    /**
     * Appends par before str when both are given and skips whichever is null. For example,
     * get(2001, "1", null) yields "/?custom=1&cmd=2001&par=1", while get(3016) yields just
     * "/?custom=1&cmd=3016". Values are appended exactly as passed.
     */
    public static String get(int cmd, String param, String str) {
        StringBuilder builder = new StringBuilder();
        builder.append("/?custom=1").append("&cmd=").append(cmd);
        if (param != null) {
            builder.append("&par=").append(param);
        }
        if (str != null) {
            builder.append("&str=").append(str);
        }
        return builder.toString();
    }

}
