/*
 * Holds the string keys for six device settings: boot sound, photo resolution, video parameters,
 * timestamp watermark, parking mode and recording sound indicator. The video resolution key's
 * value is "video_param".
 */
package com.quarero.app.dr.jieli.eyes.setting.config;

public class Keys {
    /**
     * 开机提示音
     */
    public static final String KEY_BOOTSOUND="bootsound";
    /**
     * 分辨率
     */
    public static final String KEY_PHOTO_RESOLUTION="photo_resolution";
    /**
     * 视频模式
     */
    public static final String KEY_VIDEO_RESOLUTION="video_param";
    /**
     * 水印
     */
    public static final String KEY_TIMESTAMP="timestamp";
    /**
     * 停车录制
     */
    public static final String KEY_PARKING_MODE="parking_mode";
    /**
     * 录制声音指示
     */
    public static final String KEY_SOUND_INDICATOR="sound_indicator";
}
