/*
 * Holds the string keys for the camera settings, from resolution and looping to timestamp, power
 * saving and TV mode, as shared constants so every user refers to the same literal.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.config;

public class Keys {

    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_EXPOSURE = "exposure";
    public static final String KEY_WHITE_BALANCE = "white_balance";
    public static final String KEY_MOTION_DETECT = "motion_detect";
    public static final String KEY_GSENSOR = "gsensor";
    /**
     * The constant name and its string differ, so a search for the stored key must use
     * "flicker_frequency".
     */
    public static final String KEY_FLICKER = "flicker_frequency";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_POWER_SAVING = "power_saving";
    /**
     * Stored as just "tv", which differs from the constant's name.
     */
    public static final String KEY_TV_MODE = "tv";

}
