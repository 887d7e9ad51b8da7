/*
 * String constants naming each dash-cam setting, with the Chinese comments giving each setting's
 * meaning. DrCallbackImpl.getElementKey turns a numeric setting code into one of these, so 2003
 * becomes "looping_video". Editing a string therefore changes the key that method hands back.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.config;

public class Keys {
    //延时摄影
    public static final String KEY_TIME_LAPSE = "time_lapse";
    //媒体文件(照片)大小
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    //媒体文件(录像)大小
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    //循环录像
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    //Park模式
    public static final String KEY_MOVIE_PARK = "movie_park";
    //宽动态
    public static final String KEY_WDR = "wdr";
    //重力感应
    public static final String KEY_GSENSOR = "gsensor";
    //声音指示
    public static final String KEY_SOUND_INDICATOR = "sound_indicator";
    //时间戳
    public static final String KEY_TIMESTAMP = "timestamp";
    //移动侦测
    public static final String KEY_MOVE_OBSERVE = "move_observe";
    //开机录像
    public static final String KEY_RECORD_MODE = "record_mode";

}
