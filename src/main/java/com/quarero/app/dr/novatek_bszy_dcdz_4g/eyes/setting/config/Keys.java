package com.quarero.app.dr.novatek_bszy_dcdz_4g.eyes.setting.config;

/**
 * 设置相关的配置项键值
 */
public class Keys {
    /**
     * 视频分辨率
     */
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    /**
     * 录制模式
     */
    public static final String KEY_RECORD_MODE = "record_mode";
    /**
     * 照片分辨率
     */
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    /**
     * 提示音
     */
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    /**
     * 录像循环
     */
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    /**
     * 宽动态
     */
    public static final String KEY_WDR = "wdr";
    /**
     * 碰撞感应
     */
    public static final String KEY_GSENSOR = "gsensor";
    /**
     * 水印/时间戳
     */
    public static final String KEY_TIMESTAMP = "timestamp";
    /**
     * 运动监测
     */
    public static final String KEY_MOVE_OBSERVE = "move_observe";
    /**
     * 碰撞报警
     */
    public static final String KEY_COLLISION_ALARM = "collision_alarm";
    /**
     * 升级检查
     */
    public static final String KEY_UPGRADE_CHECK = "upgrade_check";
    /**
     * 故障提醒
     */
    public static final String KEY_MALFUNCTION_REMIND = "malfunction_remind";
    /**
     * 停车模式
     */
    public static final String KEY_PARKING_MODE = "parking_mode";
    /**
     * 停车碰撞感应
     */
    public static final String KEY_PARK_GSENSOR = "park_gsensor";
    /**
     * 电量检测
     */
    public static final String KEY_DETECT_BATTERY = "detect_battery";
    /**
     * 停车录制
     */
    public static final String KEY_MOVIE_PARK = "movie_park";
}
