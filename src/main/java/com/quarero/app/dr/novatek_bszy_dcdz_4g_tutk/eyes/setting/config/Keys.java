package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.eyes.setting.config;

/**
 * 存储的常量数据
 */
public class Keys {

    /**
     * 同步时间
     */
    public static final String KEY_TIMESTAMP                    = "timestamp";
    /**
     * 分辨率选中数据
     */
    public static final String KEY_VIDEO_RESOLUTION             = "video_resolution";
    /**
     * 分辨率选中数据
     */
    public static final String KEY_PHOTO_RESOLUTION             = "photo_resolution";
    /**
     * 循环录像选中数据
     */
    public static final String KEY_LOOPING_VIDEO                = "looping_video";
    // 移动侦测
    public static final String KEY_MOVE_OBSERVE                 = "move_observe";
    /**
     * G-sensor
     */
    public static final String KEY_GSENSOR                      = "gsensor";
    // 声音提示
    public static final String KEY_SOUND_INDICATOR              = "sound_indicator";
    /**
     * WDR
     */
    public static final String KEY_WDR                          = "wdr";
    /**
     * 录像模式
     */
    public static final String KEY_RECORD_MODE                  = "record_mode";
    /**
     * 轻碰检测
     */
    public static final String KEY_COLLISION_ALARM              = "collision_alarm";
    /**
     * 故障提醒
     */
    public static final String KEY_MALFUNCTION_REMIND           = "malfunction_remind";
    /**
     * 升级检测
     */
    public static final String KEY_UPGRADE_CHECK                = "upgrade_check";
    /**
     * 泊车模式
     */
    public static final String KEY_PARKING_MODE                 = "parking_mode";
    /**
     * 停车录像:电池检测
     */
    public static final String KEY_DETECT_BATTERY               = "detect_battery";
    /**
     * 停车录像
     */
    public static final String KEY_MOVIE_PARK                   = "movie_park";
    /**
     * 停车录像:停车参数
     */
    public static final String KEY_PARK_GSENSOR                 = "park_gsensor";

}
