/*
 * Holds the device's settings in the app: one string per setting the screens use, the full
 * key/value map the device returned, and capability-based dynamic settings.
 */
package com.quarero.app.dr.hisilicon_sjd.device.beans;

import com.quarero.lib.dr.res.setting.config.DynamicConfig;

import java.util.HashMap;

public class AllSettingsResponse {
  public String videoRes;                       //视频分辨率、
      public String timelapse;                      //延时拍摄
  public String videoCodec;                     //视频编码
  public String loopingVideo;                   //循环录像
  public String screenOff;                      //锁屏
  public String gSensor;                        //重力感应
  public String soundIndicator;                 //声音提示
  public String moviePark;                      //停车监控
  public HashMap<String, String> settings;      //设备返回的全量参数
  public DynamicConfig dynamicConfig;           //根据设备能力动态配置的参数
  /**
   * Both containers start empty rather than null, so callers can read or fill them at once.
   */
  public AllSettingsResponse() {
    settings = new HashMap<>();
    dynamicConfig = new DynamicConfig();
  }
}
