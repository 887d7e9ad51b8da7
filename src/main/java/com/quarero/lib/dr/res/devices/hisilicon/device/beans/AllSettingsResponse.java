/*
 * Holds the device's current settings: a raw key/value map, one string field for each setting that
 * SettingProxy can change, and a DynamicConfig. The map and the DynamicConfig start non-null,
 * while the string fields stay null until assigned.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

import com.quarero.lib.dr.res.setting.config.DynamicConfig;

import java.util.HashMap;

public class AllSettingsResponse {

    public HashMap<String, String> settings = new HashMap<>();

    public String watermark;
    public String timeLapse;
    public String loopingVideo;
    public String videoCodec;
    public String videoRes;
    public String antiFlicker;
    public String gSensor;
    public String speech;
    public String lapseInterval;
    public String lapseRecord;
    public String bootSound;
    public String moviePark;
    public String screenOff;
    public String soundIndicator;
    public String soundVolume;
    public DynamicConfig dynamicConfig = new DynamicConfig();
}
