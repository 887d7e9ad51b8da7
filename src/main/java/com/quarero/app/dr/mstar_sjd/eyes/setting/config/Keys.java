/*
 * Holds string keys for the device settings, such as exposure, white balance, G-sensor and
 * resolutions, kept as shared constants so every use of a setting spells its key the same way.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.config;

public class Keys {
    public static final String KEY_EXPOSURE = "exposure";
    public static final String KEY_FLICKER = "flicker_frequency";
    public static final String KEY_WHITE_BALANCE = "white_balance";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_POWER_SAVING = "power_saving";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    /**
     * The stored key is "tv", which is shorter than the constant's name suggests, so look up by
     * the value, not the name.
     */
    public static final String KEY_TV_MODE = "tv";
    public static final String KEY_MOTION_DETECT = "motion_detect";
}
