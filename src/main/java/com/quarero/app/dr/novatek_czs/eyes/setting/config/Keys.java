/*
 * String keys that DrCallbackImpl.getElementKey returns for device setting command numbers, so
 * each command number it knows maps to a named setting.
 */
package com.quarero.app.dr.novatek_czs.eyes.setting.config;

public class Keys {
    public static final String KEY_RECORD_MODE = "record_mode";
    public static final String KEY_WDR = "wdr";
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    public static final String KEY_MOVE_OBSERVE = "move_observe";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_DUAL_CAM = "dual_cam";

    public static final String KEY_PARK_GUARD = "park_guard";
    /**
     * The constant's name says sensor but its value is park_gsensor; getElementKey pairs it with
     * command 8006, the number that setParkGsensor in SettingProxy sends.
     */
    public static final String KEY_PARK_SENSOR = "park_gsensor";
}
