/*
 * String constants naming each device setting. The values mix snake_case and camelCase, so any
 * code matching on them must use each value exactly as written here.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.config;

public class Keys {
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    public static final String KEY_VIDEO_CODEC = "video_codec";
    /**
     * The constant name mentions time, but the value is just "watermark".
     */
    public static final String KEY_TIME_WATERMARK = "watermark";
    public static final String KEY_TIME_LAPSE = "timeLapse";
    /**
     * The value starts with a capital L, unlike the other camelCase values, so a case-sensitive
     * match on "lapseInterval" would miss it.
     */
    public static final String KEY_LAPSE_INTERVAL = "LapseInterval";
    public static final String KEY_ANTI_FLICKER = "antiFlicker";
    public static final String KEY_GUARD_TIME = "guard_time";
    public static final String KEY_GUARD_FPS = "guard_fps";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_SOUND_VOLUME = "sound_volume";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_MOVIE_PARK = "movie_park";
    public static final String KEY_SCREEN_OFF = "screen_off";
    public static final String KEY_BOOTSOUND = "bootSound";

}
