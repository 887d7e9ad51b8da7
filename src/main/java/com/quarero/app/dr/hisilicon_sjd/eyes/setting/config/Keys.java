/*
 * Collects the string keys that identify each setting, one constant per setting, from photo
 * resolution to parking monitoring.
 */
package com.quarero.app.dr.hisilicon_sjd.eyes.setting.config;

public class Keys {
  public static final String KEY_PHOTO_RESOLUTION = "photo_resolution"; // 照片分辨率，用于照片预览界面
  public static final String KEY_TIMESTAMP = "timestamp";               //时间戳
  public static final String KEY_VIDEO_RESOLUTION = "video_resolution";     // 视频分辨率
  /**
   * Unlike the other multi-word keys, this value has no underscore.
   */
  public static final String KEY_TIME_LAPSE = "timelapse";    //延时拍摄
  public static final String KEY_VIDEO_CODEC = "video_codec";     // 视频编码
  public static final String KEY_LOOPING_VIDEO = "looping_video";     // 循环录像
  public static final String KEY_SCREEN_OFF = "screen_off";     // 锁屏
  public static final String KEY_GSENSOR = "gsensor";    // 重力感应
  public static final String KEY_SOUND_INDICATOR = "sound_indicator";   // 声音提示
  public static final String KEY_MOVIE_PARK = "movie_park"; //停车监控
}
