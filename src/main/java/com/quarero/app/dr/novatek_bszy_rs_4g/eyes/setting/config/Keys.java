/*
 * Holds the string keys for the device settings, one constant per setting. Each value is the
 * lowercase snake_case form of its constant's name, and the class declares only constants, with no
 * state.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.config;

public class Keys {

    /**
     * Keys must stay distinct, because two settings that share one value could not be told apart
     * by their key.
     */
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";

    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    public static final String KEY_LOOPING_VIDEO = "looping_video";

    public static final String KEY_WDR = "wdr";
    public static final String KEY_RECORD_MODE = "record_mode";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_MOVE_OBSERVE = "move_observe";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_TIMESTAMP = "timestamp";

    public static final String KEY_UPGRADE_CHECK = "upgrade_check";
    public static final String KEY_MALFUNCTION_REMIND = "malfunction_remind";
    public static final String KEY_COLLISION_ALARM = "collision_alarm";
    public static final String KEY_DETECT_BATTERY = "detect_battery";
    public static final String KEY_PARK_GSENSOR = "park_gsensor";
    public static final String KEY_PARKING_MODE = "parking_mode";
    public static final String KEY_MOVIE_PARK = "movie_park";

}
