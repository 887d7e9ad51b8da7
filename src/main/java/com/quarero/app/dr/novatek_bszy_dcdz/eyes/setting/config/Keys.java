package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.config;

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
     * 驾驶辅助
     */
    public static final String KEY_ADAS = "adas";
    /**
     * 语音提示
     */
    public static final String KEY_VOICE = "voice";
    /**
     * 自动紧急录像
     */
    public static final String KEY_AUTO_EVENT_VIDEO = "auto_event_video";
    /**
     * 辅助线
     */
    public static final String KEY_CROSS_LINES = "cross_lines";
    /**
     * 视频编码
     */
    public static final String KEY_VIDEO_ENCODE = "video_encode";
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
