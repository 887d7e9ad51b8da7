/*
 * Holds setting-name strings as one set of constants. SettingProxy sends its own string literals
 * rather than these, so editing a value here does not change what is written to the device.
 */
package com.quarero.app.dr.grain.eyes.setting.config;

public class Keys {
    public static final String KEY_SOUND_INDICATOR = "audio_onoff";
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_PHOTO_RESOLUTION = "picture_resolution";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_EXPOSURE = "exposure";
    public static final String KEY_WHITE_BALANCE = "white_balance";
    public static final String KEY_WDR = "wdr";
    public static final String KEY_AUTO_RECORDING = "auto_recording";
    public static final String KEY_UPSIDEDOWN = "upsidedown";
    public static final String KEY_FLICKER = "flicker_frequency";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_OSD = "osd_on";
    public static final String KEY_TV_AVOUT = "tv";
}
