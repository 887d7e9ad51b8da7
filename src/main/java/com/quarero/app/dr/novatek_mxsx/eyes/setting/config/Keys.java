/*
 * Defines the string keys that name each dashcam setting, one constant per option.
 * DrCallbackImpl.getElementKey returns these keys for device command numbers, so a setting that
 * must be found by command needs both a constant here and a case there.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.config;

/**
 * Holds only constants. Keep the values distinct, because getElementKey hands back one key per
 * command and two equal values could not be told apart.
 */
public class Keys {
	/**
	 * 紧急录像持续时间
	 */
	public static final String KEY_GUARD_DURATION = "guard_duration";
	/**
	 * 紧急录像FPS
	 */
	public static final String KEY_GUARD_FPS = "guard_fps";

	/**
	 * GSensor灵敏度
	 */
	public static final String KEY_GSENSOR = "gsensor";
	/**
	 * 自动录像
	 */
	public static final String KEY_AUTO_RECORD = "auto_record";
	/**
	 * 循环录像
	 */
	public static final String KEY_LOOPING_VIDEO = "looping_video";
	/**
	 * 拍照分辨率
	 */
	public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
	/**
	 * 视频分辨率
	 */
	public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
	/**
	 * WDR
	 */
	public static final String KEY_WDR = "wdr";
	/**
	 * 语音提示
	 */
	public static final String KEY_VOICE = "voice";
	/**
	 * 视频时间水印
	 */
	public static final String KEY_TIMESTAMP = "timestamp";
	/**
	 * 移动侦测
	 */
	public static final String KEY_MOTION_DETECT = "motion_detect";
	/**
	 * 休眠（停车监控）
	 */
	public static final String KEY_MOVIE_PARK = "movie_park";
	/**
	 * 视频指示灯
	 */
	public static final String KEY_SOUND_INDICATOR = "sound_indicator";
	/**
	 * 后置镜像
	 */
	public static final String KEY_ROTATE = "rotate";

}
