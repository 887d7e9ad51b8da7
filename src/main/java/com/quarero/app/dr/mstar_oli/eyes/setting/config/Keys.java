/*
 * String keys that label each setting item: ExtsKit passes the looping, parking, time-lapse,
 * timestamp, resolution and G-sensor keys to ItemWrapper.fromIdsAndTexts together with the option
 * lists it builds.
 */
package com.quarero.app.dr.mstar_oli.eyes.setting.config;

public class Keys {

    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_PARKING_GUARD = "parking_guard";

    public static final String KEY_TIMELAPSE = "timelapse";
    public static final String KEY_TIMELAPSE_POWER_OFF = "timelapse_power_off";
    /**
     * The string value, not the constant name, goes into the item, so this key is rec_stamp.
     */
    public static final String KEY_TIMESTAMP = "rec_stamp";
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_GSENSOR = "gsensor";


    /**
     * ExtsKit passes none of the keys from here down to ItemWrapper. For flicker and volume it
     * returns only whether the feature is supported.
     */
    public static final String KEY_FLIP = "mirror_flip";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_FLICKER = "flicker";

    public static final String KEY_E_DOG = "e_dog";
    public static final String KEY_SPEECH_RECOGNITION = "speech_recognition";

    public static final String KEY_VOLUME = "volume";
}
