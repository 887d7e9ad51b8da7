/*
 * Builds configMap, keyed by Setting field name, from labels numbered upward from a given first
 * index. loadMapping must run before any lookup, and an unlisted key or index gets null from the
 * maps.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.remotesetting;

import java.util.HashMap;

/**
 * The labels of the remote menu's options: for each Setting field, option index to text.
 */
public class SettingConfig {
    /**
     * Public and filled only by loadMapping; it is empty until that runs.
     */
    public HashMap<String, HashMap<Integer, String>> configMap = new HashMap<>();

    private void put(String key, int first, String... labels) {
        HashMap<Integer, String> options = new HashMap<>();
        for (int i = 0; i < labels.length; i++) {
            // Labels are numbered from first: video_time with first 1 maps 1, 2 and 3 to its three
            // labels, and 0 stays unmapped.
            options.put(first + i, labels[i]);
        }
        // A second put for the same key replaces its earlier options.
        configMap.put(key, options);
    }

    public void loadMapping() {
        // Cleared first, so a repeated call leaves exactly the keys loaded below.
        configMap.clear();
        put("photo_resolution", 0, "1200万", "800万", "500万");
        put("video_resolution", 0, "1080P", "720P");
        // video_time is stored from 1: 1 is one minute.
        put("video_time", 1, "1分钟", "2分钟", "3分钟");
        put("vibration_sensor", 0, "关闭", "低", "中", "高");
        put("park_sensor", 0, "关闭", "低", "中", "高");
        put("off_voltage", 0, "11.8V", "12.0V", "12.2V");
        for (String key : new String[]{"parking_mode", "hotspot", "HDR", "time_watermark", "record_sound",
                "switch_machine", "car_warning", "driving", "abnormal_equipment", "upgrade"}) {
            // Toggles: 0 is the off label 关闭 and 1 the on label 开启.
            put(key, 0, "关闭", "开启");
        }
    }
}
