/*
 * Defines one fixed string key per device setting, such as video time, speaker volume or language.
 * Code that uses the constant names is unaffected by a change to a value, but changing a value
 * changes the key itself.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.config;

public class Keys {
    public static final String KEY_VIDEO_TIME = "video_time";
    public static final String KEY_MOVIE_SIZE = "movie_size";
    public static final String KEY_CAMERA_COUNT = "camera_count";
    public static final String KEY_VIBRATION_SENSOR = "vibration_sensor";
    public static final String KEY_PARKING_GUARD = "parking_guard";
    public static final String KEY_RECORD_SOUND = "record_sound";
    public static final String KEY_PARKING_MONITOR = "parking_monitor";
    public static final String KEY_FORMAT_TF = "format_tf";
    public static final String KEY_FACTORY_RESET = "factory_reset";
    public static final String KEY_SPEAKER_VOLUME = "speaker_volume";
    public static final String KEY_LANGUAGE_SETTING = "language_setting";
    /**
     * Unlike the other values, this one has no underscore between its words, so it cannot be
     * derived from the constant name.
     */
    public static final String KEY_WIFI_PHRASE = "wifiphrase";
    public static final String KEY_VERSION = "version";
    public static final String KEY_AUTO_POWEROFF = "auto_poweroff";

}
