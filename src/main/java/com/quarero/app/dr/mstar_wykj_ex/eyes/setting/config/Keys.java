package com.quarero.app.dr.mstar_wykj_ex.eyes.setting.config;

/**
 * 设备配置Keys
 *
 */
public class Keys {

    /**
     * 闪烁频率
     */
    public static final String KEY_FLICKER = "flicker_frequency";

    /**
     * 视频分辨率
     */
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";

    /**
     * 照片分辨率
     */
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";

    /**
     * 循环录影
     */
    public static final String KEY_LOOPING_VIDEO = "looping_video";

    /**
     * 动态侦测
     */
    public static final String KEY_MOTION_DETECT = "motion_detect";

    /**
     * 白平衡
     */
    public static final String KEY_WHITE_BALANCE = "white_balance";

    /**
     * Gsensor/碰撞感应器
     */
    public static final String KEY_GSENSOR = "gsensor";

    /**
     * 电源节电/自动休眠
     */
    public static final String KEY_POWER_SAVING = "power_saving";

    /**
     * WIFI 休眠/自动关wifi
     */
    public static final String KEY_WIFI_OFF_TIME = "wifi_off_time";

    /**
     * 电视制式
     */
    public static final String KEY_TV_MODE = "tv";

    /**
     * 提示音
     */
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";

    /**
     * 采光(曝光)
     */
    public static final String KEY_EXPOSURE = "exposure";

    /**
     * 时间戳
     */
    public static final String KEY_TIMESTAMP = "timestamp";
}
