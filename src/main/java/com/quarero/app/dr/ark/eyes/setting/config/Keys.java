/*
 * Holds the string keys that name individual device settings. DrCallbackImpl.getElementKey returns
 * them for the numeric command codes that SettingProxy sends. The video resolution and motion
 * detection keys have no entry in that mapping.
 */
package com.quarero.app.dr.ark.eyes.setting.config;

public class Keys {
    //分辨率
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";

    //照片分辨率
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";

    //声音提示
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";

    //循环录像
    public static final String KEY_LOOPING_VIDEO = "looping_video";

    //WDR
    public static final String KEY_WDR = "wdr";

    //水印
    public static final String KEY_TIMESTAMP = "timestamp";

    //g-sensor
    public static final String KEY_GSENSOR = "gsensor";

    //移动侦测
    public static final String KEY_MOVE_OBSERVE = "move_observe";

    //停车监控
    public static final String KEY_MOVIE_PARK = "movie_park";

    //录制模式
    public static final String KEY_RECORD_MODE = "record_mode";

}
