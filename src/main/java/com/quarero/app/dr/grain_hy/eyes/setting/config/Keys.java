/*
 * Holds the setting key strings that SettingProxy passes to DeviceApi.setSetting, pairing each
 * setter with the name the device expects for that option.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.config;

public class Keys {
    /**
     * Used by SettingProxy.setWatermark, which passes the value through unchanged.
     */
    public static final String KEY_OSD = "osd_on";

    public static final String KEY_FLICKER = "flicker_frequency";
    public static final String KEY_EXPOSURE = "exposure";
    public static final String KEY_WHITE_BALANCE = "white_balance";
    public static final String KEY_AUTO_RECORDING = "auto_recording";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_PHOTO_RESOLUTION = "picture_resolution";
    public static final String KEY_SPEAKER_VOLUM = "speaker_volume";

    public static final String KEY_SOUND_INDICATOR = "audio_onoff";
    /**
     * Used by SettingProxy.setAvOut for the TV output setting.
     */
    public static final String KEY_TV_AVOUT = "tv";
    public static final String KEY_UPSIDEDOWN = "upsidedown";
    public static final String KEY_WDR = "wdr";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_PARK_GSENSOR_SENSITIVITY = "park_gsensor_sensitivity";
    public static final String KEY_EMR_GSENSOR_SENSITIVITY = "emr_gsensor_sensitivity";

    public static final String KEY_LOW_FPS_REC_TIME = "low_fps_rec_time";
    public static final String KEY_LOW_POWER_PROTECT = "low_power_protect";

}
