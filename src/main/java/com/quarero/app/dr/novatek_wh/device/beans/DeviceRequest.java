package com.quarero.app.dr.novatek_wh.device.beans;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

/**
 * 设备请求参数
 *
 */

public class DeviceRequest extends BaseDeviceRequest {

    /**
     * 切换循环模式
     */
    public static final int CMD_LOOPING = 2003;
    /**
     * 拍照
     */
    public static final int CMD_CAPTURE = 1001;
    /**
     * capture resolution
     */
    public static final int CMD_PIC_RESOLUTION = 1002;
    /**
     * 切换WDR
     */
    public static final int CMD_WDR = 2004;
    /**
     * 切换视频分辨率
     */
    public static final int CMD_VIDEO_RESOLUTION = 2002;
    /**
     * 切换设备模式
     */
    public static final int CMD_SWITCH_MODE = 3001;
    /**
     * 设置设备wifi密码
     */
    public static final int CMD_SET_WIFIPW = 3004;
    /**
     * 设置设备wifi名称
     */
    public static final int CMD_SET_WIFI_NAME = 3003;
    /**
     * 设置当前日期
     */
    public static final int CMD_SET_DATE = 3005;
    /**
     * 设置当前时间
     */
    public static final int CMD_SET_TIME = 3006;
    /**
     * 打开或关闭移动侦测
     */
    public static final int CMD_MOTION_DECTECT = 2006;
    /**
     * 设置录制模式
     */
    public static final int CMD_RECORD_MODE = 2012;
    /**
     * 设置 or 关闭录制
     */
    public static final int CMD_RECORD = 2001;
    /**
     * 获取当前录制状态
     */
    public static final int CMD_RECORD_STATUS = 2016;
    /**
     * 打开或关闭 sound indicator
     */
    public static final int CMD_SOUNDINDICATOR = 2007;
    /**
     * 打开或关闭水印
     */
    public static final int CMD_WATERMARK = 2008;
    /**
     * G-sensor灵敏度
     */
    public static final int CMD_GSENSORDPI = 2011;
    /**
     * 开启或停止实时预览
     */
    public static final int CMD_LIVE_VIEW = 2015;
    /**
     * 获取当前所有camera settings.
     */
    public static final int CMD_ALL_SETTINGS = 3014;
    /**
     * 获取当前sdcard的状态
     */
    public static final int CMD_GET_SD_STATUS = 3024;
    /**
     * 获取sd卡剩余空间
     */
    public static final int CMD_GET_FREE_SPACE = 3017;
    /**
     * 获取所有文件列表
     */
    public static final int CMD_FILE_LIST = 3015;
    /**
     * 切换摄像头模式
     */
    public static final int CMD_SWITCH_CAMERA = 3028;
    /**
     * 查询视频尺寸
     */
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;
    /**
     * 查询菜单项
     */
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;
    /**
     * query all about Camera
     */
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002;
    /**
     * 重启 wifi
     */
    public static final int CMD_RECONNECT_WIFI = 3018;
    /**
     * 获取 camera wifi ssid and pwd
     */
    public static final int CMD_GET_WIFI_INFO = 3029;
    /**
     * 移除上一个用户
     */
    public static final int CMD_REMOVE_LAST_USER = 3023;
    /**
     * 心跳，用以keep alive
     */
    public static final int CMD_HEART_BEAT = 8888;
    /**
     * 在设备上删除单个文件
     */
    public static final int CMD_DELETE_ONE = 4003;
    /**
     * take photo with RAW encode.
     */
    public static final int CMD_RAW_ENCODE = 2017;
    /**
     * 获取当前固件信息
     */
    public static final int CMD_VERSION = 3012;
    /**
     * Park guard fps
     */
    public static final int CMD_PARK_GUARD_FPS = 3040;
    /**
     * Park guard time
     */
    public static final int CMD_PARK_GUARD_TIME = 3041;
    /**
     * 格式化sd卡
     */
    public static final int CMD_FORMAT = 3010;
    /**
     * 重置当前设备所有配置项
     */
    public static final int CMD_RESET = 3011;

    /**
     * 启用或禁用停车模式
     */
    public static final int CMD_MOVIE_PARK = 3038;
    /**
     * get bitmap of cached video
     */
    public static final int CMD_GET_THUMB = 4001;
    /**
     * 声音提示
     */
    public static final int CMD_SOUND_PROMPT = 3042;
    /**
     * 获取 nova 56 status.
     */
    public static final int CMD_GET_NOVA_56 = 6023;

    /**
     * Command with no value, e.g. get(3012) gives "/?custom=1&cmd=3012".
     */
    public static String get(int cmd) {
        return get(cmd, null, null);
    }

    /**
     * The value is placed under par, e.g. getParam(2015, "1") gives "/?custom=1&cmd=2015&par=1".
     */
    public static String getParam(int cmd, String value) {
        return get(cmd, value, null);
    }

    /**
     * The value is placed under str, e.g. getStr(3031, "all") gives "/?custom=1&cmd=3031&str=all".
     */
    public static String getStr(int cmd, String value) {
        return get(cmd, null, value);
    }

    /**
     * 获取请求参数
     *
     * @param cmd 命令
     * @param par 字符参数
     * @param str 字符串参数
     * @return full path
     */
    public static String get(int cmd, String par, String str) {
        // par always comes before str. A null value leaves its key out, but an empty string still
        // adds "&par=" or "&str=". Values are appended without URL encoding.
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
