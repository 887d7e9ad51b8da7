/*
 * Holds the string keys for each camera setting, one constant per setting, with the existing
 * comments giving each meaning. These key strings are not the parameter names SettingProxy sends
 * to the device; for example, KEY_FLICKER is "flicker_frequency" while the device command uses
 * "Flicker".
 */
package com.quarero.app.dr.mstar.eyes.setting.config;

public class Keys {
    public static final String KEY_FLICKER = "flicker_frequency";  // 闪烁频率
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";  // 照片分辨率
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";  // 视频分辨率
    public static final String KEY_GSENSOR = "gsensor";  // 重力传感器
    public static final String KEY_WHITE_BALANCE = "white_balance";  // 白平衡
    public static final String KEY_EXPOSURE = "exposure";  // 曝光
    public static final String KEY_MOTION_DETECT = "motion_detect";  // 是否开启动作检测
    public static final String KEY_POWER_SAVING = "power_saving";  // 省电
    /**
     * The stored key is the short string "tv".
     */
    public static final String KEY_TV_MODE = "tv";  // 电视模式
    public static final String KEY_LOOPING_VIDEO = "looping_video";  // 循环录像
    public static final String KEY_TIMESTAMP = "timestamp";  // 时间戳
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";  // 声音指示灯
}
