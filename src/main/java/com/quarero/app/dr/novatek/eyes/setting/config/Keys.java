/*
 * String keys for device settings; DrCallbackImpl.getElementKey maps setting command numbers to
 * them, for example 2011 to "gsensor" and 2012 to "record_mode".
 */
package com.quarero.app.dr.novatek.eyes.setting.config;

public class Keys {
  public static final String KEY_VIDEO_RESOLUTION = "video_resolution";//视频分辨率
  public static final String KEY_TIMESTAMP = "timestamp";//时间戳
  public static final String KEY_GSENSOR = "gsensor";//重力感应
  public static final String KEY_RECORD_MODE = "record_mode";//录影模式
  public static final String KEY_WDR = "wdr";//明暗模式
  public static final String KEY_LOOPING_VIDEO = "looping_video";//循环录影
  public static final String KEY_MOVE_OBSERVE = "move_observe";//移动侦测
  public static final String KEY_SOUND_INDICATOR = "sound_indicator";//声音提示
  public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";//相片分辨率
  public static final String KEY_MOVIE_PARK = "movie_park";//停车录影
}
