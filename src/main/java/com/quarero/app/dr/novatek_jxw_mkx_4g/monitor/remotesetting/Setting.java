/*
 * Holds one snapshot of the remote menu. Each field name must equal its JSON key, so renaming one
 * breaks the mapping.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.remotesetting;

/**
 * The device's remote menu as the cloud keeps it (/syncMenu, /refreshMenu, /setMobileMenu): Gson
 * reads and writes these fields by name. Each int is an option index that SettingConfig labels.
 */
public class Setting {
    public int abnormal_equipment;
    public int auto_poweroff;
    /**
     * Has no labels in SettingConfig, and neither do factory_reset and format_tf.
     */
    public int camera_count;
    public int driving_warning;
    public int factory_reset;
    public int format_tf;
    public int language_setting;
    /**
     * What an index means depends on the camera mode given to SettingConfig.loadMapping.
     */
    public int movie_size;
    public int parking_guard;
    public int parking_monitor;
    public int record_sound;
    public int stop_warning;
    public int vibration_sensor;
    /**
     * A missing key leaves 0, which SettingConfig labels as the first option.
     */
    public int video_time;
    public String version;
    public String wifiphrase;
}
