/*
 * String keys that name the device settings, one constant per setting. Any lookup or store made
 * through a constant uses exactly this text, so changing a value changes the key everywhere the
 * constant is used.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.config;

public class Keys {
    public static final String KEY_EV = "ev";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_WDR = "wdr";
    public static final String KEY_MOVE_OBSERVE = "move_observe";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_RECORD_MODE = "record_mode";
    public static final String KEY_PARKING_MODE = "parking_mode";
    public static final String KEY_PARKING_FRAME = "parking_frame";
    public static final String KEY_PARKING_TIME = "parking_time";
}
