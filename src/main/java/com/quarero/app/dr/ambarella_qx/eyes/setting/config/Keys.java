/*
 * Setting key names. Five are case labels in Settings.update, which is why they must stay constant
 * strings.
 */
package com.quarero.app.dr.ambarella_qx.eyes.setting.config;

public class Keys {

    public static final String KEY_VOLUME = "volume"; // 音量
    public static final String KEY_LOOPING_VIDEO = "rec_split"; // 循环录像
    public static final String KEY_VIDEO_QUALITY = "video_quality"; // 视频质量
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution"; // 视频分辨率
    public static final String KEY_GSENSOR = "g_sensor_sensitive";
    /**
     * Not among the cases in Settings.update, so a sound_indicator entry there is skipped.
     */
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
}
