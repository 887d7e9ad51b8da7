package com.quarero.app.dr.novatek_wh.eyes.setting.config;

/**
 * 设置相关的常量值
 */
public class Keys {
    /**
     * 循环录像
     */
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    /**
     * 分辨率
     */
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    /**
     * 拍照分辨率
     */
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    /**
     * 录像模式
     */
    public static final String KEY_RECORD_MODE = "record_mode";
    /**
     * 移动侦测
     */
    public static final String KEY_MOVE_OBSERVE = "move_observe";
    /**
     * 停车监控
     */
    public static final String KEY_MOVIE_PARK = "movie_park";
    /**
     * 车辆时间延时开启设置
     */
    public static final String KEY_PARK_GUARD_TIME = "park_guard_time";
    /**
     * 停车监控相机帧率设置
     */
    public static final String KEY_PARK_GUARD_FPS = "park_guard_fps";
    /**
     * Gsensor
     */
    public static final String KEY_GSENSOR = "gsensor";
    /**
     * 音量指示灯
     */
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    /**
     * 声音提示
     */
    public static final String KEY_SOUND_PROMPT = "sound_prompt";
    /**
     * 视频时间戳
     */
    public static final String KEY_TIMESTAMP = "timestamp";
    /**
     * WDR
     */
    public static final String KEY_WDR = "wdr";
    /**
     * 双镜头
     */
    public static final String KEY_DUAL_CAM = "dual_cam";
}
