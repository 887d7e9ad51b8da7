/*
 * Device settings reply whose values arrive as a list of key-value maps in param. update copies
 * the recognised keys into the named string fields so callers can read them directly. Keys are
 * matched against the Keys constants plus a few literal names, and any other key is ignored. Until
 * update runs after param is filled, those fields keep whatever they held, null by default.
 */
package com.quarero.app.dr.ambarella_qx.device.beans;

import com.quarero.app.dr.ambarella_qx.eyes.setting.config.Keys;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Settings extends BaseResponse {

    public List<HashMap<String, String>> param;

    // 音量
    public String volume;
    // 循环录像
    public String rec_split;
    // g-sensor
    public String g_sensor_sensitive;
    // 视频质量
    public String video_quality;
    // 视频分辨率
    public String video_resolution;

    // 其他设置
    public String wifiSSID;
    public String micphone;

    public String parkingMode;
    public String fCWS;
    public String lDWS;
    /**
     * Each instance gets its own DynamicConfig, and update leaves it untouched.
     */
    public DynamicConfig dynamicConfig = new DynamicConfig();


    /**
     * Walks every map in order, so a key seen more than once keeps its last value. A null param
     * returns at once and leaves all fields unchanged.
     */
    public void update() {

        if (param == null) return;
        for (Map<String, String> map : param) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String value = entry.getValue();
                // Case labels must be compile-time constants, which the static final String
                // literals in Keys are. Both "microphone" and "micphone" fill micphone, so either
                // spelling works.
                switch (entry.getKey()) {
                    case Keys.KEY_VOLUME:
                        Settings.this.volume = value;
                        break;
                    case Keys.KEY_LOOPING_VIDEO:
                        Settings.this.rec_split = value;
                        break;
                    case Keys.KEY_VIDEO_QUALITY:
                        Settings.this.video_quality = value;
                        break;
                    case Keys.KEY_VIDEO_RESOLUTION:
                        Settings.this.video_resolution = value;
                        break;

                    case Keys.KEY_GSENSOR:
                        Settings.this.g_sensor_sensitive = value;
                        break;
                    case "microphone":
                    case "micphone":
                        Settings.this.micphone = value;
                        break;
                    case "parking_mode":
                        Settings.this.parkingMode = value;
                        break;
                    case "FCWS":
                        Settings.this.fCWS = value;
                        break;
                    case "LDWS":
                        Settings.this.lDWS = value;
                        break;
                }
            }
        }
    }
}
