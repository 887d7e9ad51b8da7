/*
 * Holds the numeric ids of the camera's custom commands and builds the query string the device
 * expects for one command with an optional par and str value. The three shorthand get methods all
 * funnel into the three-argument get. That method fixes the order: custom, cmd, par, then str.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {


    /////////////////////////////
    // CMD
    //自定义命令
    public static final int CMD_CAPTURE = 1001;// 拍照
    public static final int CMD_PIC_RESOLUTION = 1002;// 拍照模式图片分辨率设置
    //录像
    public static final int CMD_RECORD = 2001;// 录像

    public static final int CMD_RECORD_STATUS = 2016;//查询录像状态
    public static final int CMD_VIDEO_RESOLUTION = 2002;// 录制模式视频分辨率设置
    public static final int CMD_RECORD_MODE = 2012;// 录像模式(时间,offButton...) 设置/查询
    public static final int CMD_LOOPING = 2003;// 录像循环设置(开启,关闭)
    public static final int CMD_MOTION_DECTECT = 2006;// 移动检测
    public static final int CMD_WATERMARK = 2008;// 水印开关
    public static final int CMD_RAW_ENCODE = 2017;// RAW编码拍照
    public static final int CMD_WDR = 2004;// WDR
    public static final int CMD_GSENSORDPI = 2011;//G-SEnsor DPI
    public static final int CMD_SOUNDINDICATOR = 2007;//录像提示音

    public static final int CMD_ALL_SETTINGS = 3014;// 获取所有设置

    public static final int CMD_SWITCH_CAMERA = 3028;// 切换摄像头
    public static final int CMD_SWITCH_MODE = 3001;// 切换模式
    public static final int CMD_SET_WIFI_NAME = 3003;//设置wifiSSID
    public static final int CMD_SET_WIFIPW = 3004;// 设置wifi密码
    public static final int CMD_SET_DATE = 3005;// 设置系统日期
    public static final int CMD_SET_TIME = 3006;// 设置系统时间
    public static final int CMD_FORMAT = 3010;// 格式化TF卡
    public static final int CMD_RESET = 3011;//复位
    public static final int CMD_VERSION = 3012;//获取固件版本
    public static final int CMD_FILE_LIST = 3015;// 获取文件列表
    public static final int CMD_GET_FREE_SPACE = 3017;// 获取剩余空间
    public static final int CMD_HEART_BEAT = 3016;// 保活


    public static final int CMD_GET_SD_STATUS = 3024;// 获取TF卡状态
    public static final int CMD_GET_WIFI_INFO = 3029;// 获取WIFI名称和密码

    //wifiApp 指令
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002;// 查询wifi功能
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;// query menuitem
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;// 视频分辨率
    public static final int CMD_MOVIE_PARK = 3038;// 监控模式


    public static final int CMD_RECONNECT_WIFI = 3018;// 重连WIFI
    public static final int CMD_COLLISION_ALARM = 8064;// 碰撞报警提示音
    public static final int CMD_DETECT_BATTERY = 6002;// 供电模式
    public static final int CMD_DEVICE_ONOFF = 8065;// 开机提示音
    public static final int CMD_DELETE_ONE = 4003;//删除文件

    public static final int CMD_REQUEST_STREAM = 8057;//请求流传输
    public static final int CMD_RELEASE_STREAM = 8070;//停止流传输
    public static final int CMD_PARK_GSENSOR_DPI = 8071;//停车监控模式下G-Sensor灵敏度设置

    public static final int CMD_DRIVING_BEHAVIOR = 8063;// 驾驶行为检测
    public static final int CMD_MALFUNCTION_REMIND = 8062;// 故障提醒
    public static final int CMD_UPGRADE_CHECK = 8061;// 升级检测
    public static final int CMD_PARKING_MODE = 6001;// 停车模式
    public static final int CMD_GET_THUMB = 4001;//获取缩略图


    /**
     * Gives just the prefix and id, e.g. 3016 becomes "/?custom=1&cmd=3016".
     */
    public static String get(int cmdID) {
        return get(cmdID, null, null);
    }

    /**
     * For commands whose value goes as str, such as names, dates, paths and the password.
     */
    public static String getStr(int cmdID, String str) {
        return get(cmdID, null, str);
    }

    /**
     * For commands whose value goes as par, such as on/off flags, mode numbers and camera
     * selection.
     */
    public static String getParam(int cmdID, String par) {
        return get(cmdID, par, null);
    }

    /**
     * Both values are appended as given; with both set, par comes before str, e.g. get(2001, "1",
     * "x") gives "/?custom=1&cmd=2001&par=1&str=x".
     */
    public static String get(int cmdID, String par, String str) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/?").append("custom=1").append("&cmd=").append(cmdID);
        // Without this check StringBuilder.append would write the text "null", so a null par or
        // str is left out entirely.
        if (par != null) {
            stringBuilder.append("&par=").append(par);
        }
        if (str != null) {
            stringBuilder.append("&str=").append(str);
        }
        return stringBuilder.toString();
    }

}
