/*
 * Defines the string identifiers for camera settings as public constants, so callers share one
 * spelling for flicker, collision sensitivity, parking monitor, timestamp, loop and time-lapse
 * recording, volume, flip and sound indicator.
 */
package com.quarero.app.dr.mstar_hy.eyes.setting.config;

public class Keys {

    /**
     * Some values differ from their constant names, for example KEY_TIMESTAMP is "rec_stamp", so
     * callers must use the constants rather than derive keys from the names.
     */
    public static final String
            KEY_FLICKER = "flicker",                    // 抗频闪
            KEY_GSENSOR = "gsensor",                    // 碰撞灵敏度
            KEY_PARKING_MONITOR = "parking_monitor",    // 停车监控
            KEY_TIMESTAMP = "rec_stamp",                // 时间戳
            KEY_LOOPING_VIDEO = "looping_video",        // 循环录影
            KEY_TIMELAPSE = "timelapse",                // 延时摄影
            KEY_VOLUME = "volume",                        //  音量
            KEY_TIMELAPSE_POWER_OFF = "timelapse_power_off",    // 延时摄影关机功能
            KEY_FLIP = "mirror_flip",
            KEY_SOUND_INDICATOR = "sound_indicator";
}
