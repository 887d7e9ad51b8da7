/*
 * Plain holder for a device's current settings: one string field per known setting, a free-form
 * key-to-value map for anything else, and a DynamicConfig for cached use. Nothing here fills or
 * checks the values.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.device.beans;

import com.quarero.lib.dr.res.setting.config.DynamicConfig;

import java.util.HashMap;

public class AllSettingsResponse {

    public String videoRes; // 视频分辨率
    public String flip; // 翻转
    public String loopingVideo; // 循环录像
    public String gSensor; // G-Sensor
    public String moviePark; // 行车停车
    public String voice; // 声音爆胎
    public String timelapse; // 延时摄影
    public String soundIndicator; // 提示音
    public String screenOff; // 自动熄屏
    public String videoCodec; // 视频编码

    public HashMap<String, String> settings = new HashMap<>();
    // 缓存使用的配置
    public DynamicConfig dynamicConfig = new DynamicConfig();
}
