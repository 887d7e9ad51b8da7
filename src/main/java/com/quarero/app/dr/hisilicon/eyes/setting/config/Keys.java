/*
 * Holds the string keys under which each device setting is identified. The values mix snake_case
 * and camelCase, so callers must use these constants rather than retyped strings.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.config;

public class Keys {
    //录像分辨率
    public final static String KEY_VIDEO_RESOLUTION = "video_resolution";
    //照片分辨率
    public final static String KEY_PHOTO_RESOLUTION = "photo_resolution";
    //录像编码
    public final static String KEY_VIDEO_CODEC = "video_codec";
    //屏幕休眠
    public final static String KEY_SCREEN_OFF = "screen_off";
    //开机声音
    public final static String KEY_BOOTSOUND = "bootSound";
    //音频指示
    public final static String KEY_SOUND_INDICATOR = "sound_indicator";
    //音量
    public final static String KEY_SOUND_VOLUME = "sound_volume";
    //抗频闪
    public final static String KEY_ANTI_FLICKER = "antiFlicker";
    //水印
    public final static String KEY_TIME_WATERMARK = "watermark";
    //循环录像
    public final static String KEY_LOOPING_VIDEO = "looping_video";
    //gsensor
    public final static String KEY_GSENSOR = "gsensor";
    //停车监控
    public final static String KEY_MOVIE_PARK = "movie_park";

    /**
     * Like antiFlicker and bootSound these values are camelCase, and LapseInterval starts with a
     * capital letter, so any string match against them is case sensitive.
     */
    public final static String KEY_TIME_LAPSE = "timeLapse";
    public final static String KEY_LAPSE_INTERVAL = "LapseInterval";


}
