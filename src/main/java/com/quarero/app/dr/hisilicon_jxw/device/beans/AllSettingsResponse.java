/*
 * Holds a full settings snapshot from the device: a generic string map and a DynamicConfig, both
 * created non-null, plus one string per setting that stays null until something assigns it.
 */
package com.quarero.app.dr.hisilicon_jxw.device.beans;

import com.quarero.lib.dr.res.setting.config.DynamicConfig;

import java.util.HashMap;

public class AllSettingsResponse {
    public HashMap<String, String> settings = new HashMap<>();
    public DynamicConfig dynamicConfig = new DynamicConfig();
    public String antiFlicker;
    public String bootSound;
    public String gSensor;
    public String guardFps;
    public String guardTime;
    public String lapseInterval;
    public String loopingVideo;
    public String moviePark;
    public String screenOff;
    public String soundIndicator;
    public String soundVolume;
    public String timeLapse;
    public String videoCodec;
    public String videoRes;
    public String watermark;

}
