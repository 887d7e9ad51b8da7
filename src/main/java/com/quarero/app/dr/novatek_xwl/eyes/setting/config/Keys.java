/*
 * String keys that name device settings. DrCallbackImpl.getElementKey maps device command numbers
 * to most of these keys.
 */
package com.quarero.app.dr.novatek_xwl.eyes.setting.config;

public class Keys {

    /**
     * No case in getElementKey returns this key or KEY_MOVE_OBSERVE.
     */
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_PARKING_RECORD = "parking_record";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    public static final String KEY_MOVIE_PARK = "movie_park";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_WDR = "wdr";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_MOVE_OBSERVE = "move_observe";
    public static final String KEY_RECORD_MODE = "record_mode";

    /**
     * getElementKey returns these two keys for commands 2011 and 2008.
     */
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_TIMESTAMP = "timestamp";
}
