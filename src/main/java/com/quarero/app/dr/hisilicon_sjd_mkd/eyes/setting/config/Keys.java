/*
 * Holds the string keys that identify each device setting, one constant per setting. The set
 * parallels the fields of AllSettingsResponse, plus a photo resolution key that has no matching
 * field there.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.config;

public class Keys {

    public static final String KEY_FLIP = "flip";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_MOVIE_PARK = "movie_park";
    public static final String KEY_VOICE = "voice";
    public static final String KEY_TIME_LAPSE = "timelapse";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_SCREEN_OFF = "screen_off";
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_VIDEO_CODEC = "video_codec";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";

}
