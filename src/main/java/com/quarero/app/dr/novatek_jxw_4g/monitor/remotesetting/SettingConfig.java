/*
 * Builds configMap, keyed by Setting field name, with labels numbered from 0 in the order given.
 * loadMapping takes the camera mode because movie_size has three combined sizes for several
 * cameras and two for one. An unlisted key or index gets null from the maps.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.remotesetting;

import android.content.Context;

import java.util.HashMap;

/**
 * The labels of the remote menu's options: for each Setting field, option index to text. The
 * video sizes depend on the device's camera count.
 */
public class SettingConfig {
    /**
     * Empty until loadMapping runs; each call rebuilds the whole map.
     */
    public HashMap<String, HashMap<Integer, String>> configMap = new HashMap<>();
    /** The labels are the app's own texts, whatever the context. */
    public SettingConfig(Context context) {
    }

    private void put(String key, String... labels) {
        HashMap<Integer, String> options = new HashMap<>();
        for (int i = 0; i < labels.length; i++) {
            // The index is the label's position, so video_time 2 reads as 5分钟 here, counted from
            // 0.
            options.put(i, labels[i]);
        }
        configMap.put(key, options);
    }

    public void loadMapping(boolean multiCamera) {
        configMap.clear();
        // A stored movie_size reads differently per mode: 1 is 1080P+720P with several cameras but
        // 720P with one. The flag must match the device the value came from, and 2 has no label in
        // single mode.
        if (multiCamera) {
            put("movie_size", "1080P+1080P", "1080P+720P", "720P+720P");
        } else {
            put("movie_size", "1080P", "720P");
        }
        put("video_time", "1分钟", "3分钟", "5分钟");
        put("language_setting", "简体中文", "English");
        put("vibration_sensor", "关闭", "低", "中", "高");
        // auto_poweroff 0 is off, and 1 to 3 are the delays.
        put("auto_poweroff", "关闭", "1分钟", "3分钟", "5分钟");
        for (String key : new String[]{"parking_guard", "parking_monitor", "record_sound", "driving_warning",
                "stop_warning", "abnormal_equipment"}) {
            put(key, "关闭", "开启");
        }
    }
}
