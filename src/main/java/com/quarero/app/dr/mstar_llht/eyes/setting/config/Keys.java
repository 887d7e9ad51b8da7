/*
 * Collects the setting key strings for this device as constants, so every place that reads or
 * writes these settings uses the same spelling. Each value matches its constant's suffix, for
 * example KEY_VideoRes is "VideoRes".
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.config;

public class Keys {
    public static final String KEY_GSensor = "GSensor";
    public static final String KEY_Flicker = "Flicker";
    public static final String KEY_Timelapse = "Timelapse";
    public static final String KEY_TimelapseTime = "TimelapseTime";
    public static final String KEY_DateLogoStamp = "DateLogoStamp";
    public static final String KEY_PowerOnGSensor = "PowerOnGSensor";
    public static final String KEY_FWversion = "FWversion";
    public static final String KEY_VideoRes = "VideoRes";
    public static final String KEY_SoundRecord = "SoundRecord";
    public static final String KEY_VoiceSwitch = "VoiceSwitch";
    public static final String KEY_LoopingVideo = "LoopingVideo";
}
