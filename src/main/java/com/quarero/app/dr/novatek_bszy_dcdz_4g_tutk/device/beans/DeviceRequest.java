/*
 * Holds the integer command codes the recorder accepts and builds the query paths that carry them.
 * Every path starts /?custom=1&cmd= followed by the code, then optional par and str values.
 * get(int, String, String) does the building, and the three shorter overloads fix which extras are
 * null. The class keeps no state, and DeviceApi pairs these codes with its wrapper methods.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

/**
 * 请求
 */
public class DeviceRequest extends BaseDeviceRequest {


    /**
     * 请求视频流
     */
    public static final int CMD_REQUEST_STREAM = 8057;
    /**
     * DeviceApi.releaseStream sends this code bare, as requestStream does with CMD_REQUEST_STREAM.
     */
    public static final int CMD_RELEASE_STREAM = 8070;

    /**
     * 模式切换
     */
    public static final int CMD_SWITCH_MODE = 3001;

    /**
     * 切换摄像头
     */
    public static final int CMD_SWITCH_CAMERA = 3028;

    /**
     * 回放模式查询
     */
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002;


    /**
     * 高级设置-设置wifi名字
     */
    public static final int CMD_SET_WIFI_NAME = 3003;

    /**
     * 高级设置-设置wifi密码
     */
    public static final int CMD_SET_WIFIPW = 3004;

    /**
     * 高级设置-同步本地日期
     */
    public static final int CMD_SET_DATE = 3005;

    /**
     * 高级设置-同步本地时间
     */
    public static final int CMD_SET_TIME = 3006;

    /**
     * 高级设置-查询所有的菜单设置状态
     */
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;

    /**
     * 高级设置-查询视频分辨率
     */
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;

    /**
     * 高级设置-重连wifi
     */
    public static final int CMD_RECONNECT_WIFI = 3018;

    /**
     * 高级设置-重置设备
     */
    public static final int CMD_RESET = 3011;

    /**
     * 高级设置-设备格式化
     */
    public static final int CMD_FORMAT = 3010;

    /**
     * 高级设置-查询wifi用户名和密码
     */
    public static final int CMD_GET_WIFI_INFO = 3029;

    /**
     * 录像模式-录像
     */
    public static final int CMD_RECORD = 2001;


    public static final int CMD_GSENSORDPI = 2011;

    public static final int CMD_RECORD_MODE = 2012;

    /**
     * 录像模式-图像分辨率
     */
    public static final int CMD_VIDEO_RESOLUTION = 2002;

    /**
     * 录像模式-循环录影时长
     */
    public static final int CMD_LOOPING = 2003;

    /**
     * 录像模式-录像模式时的WDR
     */
    public static final int CMD_WDR = 2004;

    /**
     * 录像模式-移動偵測
     */
    public static final int CMD_MOTION_DECTECT = 2006;

    /**
     * 录像模式-音效设定
     */
    public static final int CMD_SOUNDINDICATOR = 2007;

    /**
     * 录像模式-时间戳
     */
    public static final int CMD_WATERMARK = 2008;

    public static final int CMD_DETECT_BATTERY = 6002;

    /**
     * 拍照模式-拍照
     */
    public static final int CMD_CAPTURE = 1001;

    /**
     * 拍照模式-图像分辨率
     */
    public static final int CMD_PIC_RESOLUTION = 1002;


    /**
     * 固件版本
     */
    public static final int CMD_VERSION = 3012;

    /**
     * 获取文件列表
     */
    public static final int CMD_FILE_LIST = 3015;


    public static final int CMD_HEART_BEAT = 3016;

    /**
     * 获取空闲空间
     */
    public static final int CMD_GET_FREE_SPACE = 3017;

    public static final int CMD_GET_SD_STATUS = 3024;

    /**
     * 查询文件缩略图
     */
    public static final int CMD_GET_THUMB = 4001;

    /**
     * 删除文件
     */
    public static final int CMD_DELETE_ONE = 4003;


    /**
     * 查询录像状态
     */
    public static final int CMD_RECORD_STATUS = 2016;

    /**
     * Codes that have no dedicated DeviceApi method, such as these, can be sent through the
     * generic setByParam, setByStr or setByCmd.
     */
    public static final int CMD_COLLISION_ALARM = 8064;
    public static final int CMD_PARK_GSENSOR_DPI = 8071;


    // 查询所有的菜单设置状态
    public static final int CMD_ALL_SETTINGS = 3014;


    public static final int CMD_RAW_ENCODE = 2017;

    public static final int CMD_PARKING_MODE = 6001;

    public static final int CMD_DEVICE_ONOFF = 8065;

    public static final int CMD_MALFUNCTION_REMIND = 8062;
    public static final int CMD_UPGRADE_CHECK = 8061;

    public static final int CMD_DRIVING_BEHAVIOR = 8063;

    public static final int CMD_MOVIE_PARK = 3038;

    /**
     * Bare command path: get(3016) gives /?custom=1&cmd=3016.
     */
    public static String get(int cmd) {
        return get(cmd, null, null);
    }

    /**
     * Adds only par: getParam(2001, "0") gives /?custom=1&cmd=2001&par=0.
     */
    public static String getParam(int cmd, String param) {
        return get(cmd, param, null);
    }

    /**
     * Adds only str: getStr(3031, "all") gives /?custom=1&cmd=3031&str=all.
     */
    public static String getStr(int cmd, String str) {
        return get(cmd, null, str);
    }

    /**
     * Builds the path in a fixed order: custom=1 first, then cmd, then par, then str, skipping any
     * null extra. Values are appended as given, so get(3001, "1", "x") yields
     * /?custom=1&cmd=3001&par=1&str=x. An empty string is not null and still adds its key, as in
     * &par=.
     */
    public static String get(int cmd, String param, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("/?");
        sb.append("custom=1");
        sb.append("&cmd=");
        sb.append(cmd);
        if (param != null) {
            sb.append("&par=");
            sb.append(param);
        }
        if (str != null) {
            sb.append("&str=");
            sb.append(str);
        }
        return sb.toString();
    }


}
