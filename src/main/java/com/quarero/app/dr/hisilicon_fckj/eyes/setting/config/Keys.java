/*
 * String keys naming each device setting; every key except KEY_PHOTO_RESOLUTION has a matching
 * setter in SettingProxy and a field in AllSettingsResponse.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.config;

public class Keys {

    /**
     * The key strings mix snake_case, camelCase and a leading capital, so each must be used
     * exactly as written.
     */
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_VIDEO_CODEC = "video_codec";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";

    public static final String KEY_TIME_WATERMARK = "watermark";
    public static final String KEY_TIME_LAPSE = "timeLapse";      //时间缩时设置
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_ANTI_FLICKER = "antiFlicker";

    public static final String KEY_SPEECH = "speech";        //语音提示设置

    public static final String KEY_LAPSE_INTERVAL = "LapseInterval";
    public static final String KEY_LAPSERECORD = "lapse_record";
    public static final String KEY_BOOTSOUND = "bootSound";
    public static final String KEY_MOVIE_PARK = "movie_park";
    public static final String KEY_SCREEN_OFF = "screen_off";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_SOUND_VOLUME = "sound_volume";
}
