/*
 * Holds one snapshot of the remote menu. Each field name must equal its JSON key, so renaming any
 * of them, the upper-case HDR included, breaks the mapping.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.remotesetting;

/**
 * The device's remote menu as the cloud keeps it (/syncMenu, /refreshMenu, /setMobileMenu): Gson
 * reads and writes these fields by name. Each int is an option index that SettingConfig labels.
 */
public class Setting {
    /**
     * An int whose key is missing from the JSON stays 0, which SettingConfig reads as its first
     * label.
     */
    public int HDR;
    public int abnormal_equipment;
    public int car_warning;
    public int driving;
    /**
     * factory_reset and format_tf have no labels in SettingConfig.
     */
    public int factory_reset;
    public int format_tf;
    public int hotspot;
    public int off_voltage;
    public int park_sensor;
    public int parking_mode;
    public int photo_resolution;
    public int record_sound;
    public int switch_machine;
    public int time_watermark;
    public int upgrade;
    public int vibration_sensor;
    public int video_resolution;
    /**
     * The labels for this field start at 1, so a value of 0 has no label.
     */
    public int video_time;
    public String version;
    public String wifiphrase;
}
