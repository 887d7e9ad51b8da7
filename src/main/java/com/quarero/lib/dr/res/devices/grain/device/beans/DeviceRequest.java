/*
 * Command codes, file and camera type codes, and setting names understood by the device, plus
 * helpers that turn a command and an optional type, param and value into the query string that
 * DeviceHttpEngine appends to the device URL.
 */
package com.quarero.lib.dr.res.devices.grain.device.beans;

/**
 * 本类列出设备支持的所有CMD命令，及参数.
 */

@SuppressWarnings("unused")
public class DeviceRequest {

	/// Camera Type:
	public static final int CAMERA_TYPE_FRONT = 0;

	/// FileType: 0：普通文件、1：事件文件、2：停车文件、3：图片文件
	public static final int FILE_TYPE_GENERAL = 0;
	public static final int FILE_TYPE_PARK = 2;
	public static final int FILE_TYPE_PICTURE = 3;

	public static final int FILE_TYPE_EVENT = 1;



	//  101: 开始录制
	public static final int CMD_START_RECORD = 101;

	//  102: 停止录制
	public static final int CMD_STOP_RECORD = 102;

	//  103: 录制状况
	public static final int CMD_GET_RECORD_STATUS = 103;

	//  104: 切换摄像头： type: 0 前置
	public static final int CMD_SWITCH_CAMERA = 104;

	//  105: 拍照
	public static final int CMD_TAKE_PICTURE = 105;


	//  201: 文件列表: type
	public static final int CMD_GET_FILE_LIST = 201;
	//  202：删除文件
	public static final int CMD_DEL_FILE = 202;


	//  301: 设置参数：param=param name, value
	public static final int CMD_SET_SETTING = 301;

	//  302: 获取参数配置：param=param name
	public static final int CMD_GET_SETTING = 302;

	//  303: 获取所有参数配置
	public static final int CMD_GET_ALL_SETTINGS = 303;

	//  304: 获取参数配置（某一参数）：param=param name
	public static final int CMD_GET_SINGLE_SETTING = 304;

	//  305: 获取设备信息
	public static final int CMD_GET_DEVICE_INFO = 305;

	//  306: 设置时间
	public static final int CMD_SET_TIME = 306;


	//  308: SD卡-格式化
	public static final int CMD_FORMAT = 308;

	//  309: 恢复出厂
	public static final int CMD_RESTORE_FACTORY = 309;


	//  3001: Power Off
	public static final int CMD_POWER_OFF = 3001;

	/**
	 * Command code sent as cmd=3021. It has no helper of its own, so callers pass it through a
	 * generic builder.
	 */
	public static final int CMD_GET_GPS_INFO = 3021;

	//  501: HeartBeat
	public static final int CMD_HEART_BEAT = 501;

	/**
	 * 自动录制
	 */
	public static final String SETTING_AUTO_RECORDING = "auto_recording";

	/**
	 * 视频分辨率
	 */
	public static final String SETTING_VIDEO_RESOLUTION = "video_resolution";
	/**
	 * 拍照分辨率
	 */
	public static final String SETTING_PICTURE_RESOLUTION = "picture_resolution";
	/**
	 * Setting names are sent as param with CMD_SET_SETTING, as in setSetting(SETTING_WDR, value).
	 */
	public static final String SETTING_LOW_POWER_PROTECT = "low_power_protect";
	/**
	 * 开启语音提示
	 */
	public static final String SETTING_AUDIO_ON = "audio_on";
	public static final String SETTING_OSD_ON = "osd_on";
	public static final String SETTING_TV = "tv";
	public static final String SETTING_GSENSOR_SENSITIVITY = "gsensor_sensitivity";
	/**
	 * 摄像头颠倒
	 */
	public static final String SETTING_UPSIDEDOWN = "upsidedown";
	public static final String SETTING_LOOPING_VIDEO = "looping_video"; // 循环录制
	/**
	 * 曝光
	 */
	public static final String SETTING_EXPOSURE = "exposure";
	/**
	 * 扬声器音量
	 */
	public static final String SETTING_SPEAKER_VOLUM = "speaker_volume";
	/**
	 * 白平衡
	 */
	public static final String SETTING_WHITE_BALANCE = "white_balance";
	/**
	 * 频闪频率
	 */
	public static final String SETTING_FLICKER_FREQUENCY = "flicker_frequency";
	public static final String SETTING_RECORD_MODE = "record_mode";
	public static final String SETTING_LOW_FPS_REC_TIME = "low_fps_rec_time";
	public static final String SETTING_CAPACITY_LOCK = "capacity_lock";
	public static final String SETTING_PARK_GSENSOR_SENSITIVITY = "park_gsensor_sensitivity"; // 碰撞检测
	public static final String SETTING_EMR_GSENSOR_SENSITIVITY = "emr_gsensor_sensitivity";
	public static final String SETTING_WDR = "wdr";
	/**
	 * 网络热点
	 */
	public static final String SETTING_NETWORK_AP = "network_ap";

	/**
	 * Builds only the command, e.g. get(303) gives "?cmd=303".
	 */
	public static String get(int cmd) {
		return get(cmd, null, null, null);
	}


	/**
	 * @param type : 如值： FileType//Camera Type
	 */
	public static String getType(int cmd, int type) {
		// type is boxed to Integer, so even 0 is emitted, e.g. getType(201, 0) gives
		// "?cmd=201&type=0".
		return get(cmd, type, null, null);
	}

	/**
	 * getParam(302, "wdr") gives "?cmd=302&param=wdr". getValue puts its string in the value slot
	 * the same way.
	 */
	public static String getParam(int cmd, String param) {
		return get(cmd, null, param, null);
	}

	public static String getValue(int cmd, String value) {
		return get(cmd, null, null, value);
	}


	/**
	 * @return 返回请求的请求参数
	 */
	public static String get(int cmd, Integer type, String param, String value) {

		// Keys are added in a fixed order of cmd, type, param, value, each only when non-null. For
		// example, get(301, null, "exposure", "0") gives "?cmd=301&param=exposure&value=0".
		// Strings are appended without encoding, so callers must pass text already fit for a
		// query. An empty string still adds its key, as in "&param=".
		StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("?cmd=")
					.append(cmd);


		if (type != null) {
			stringBuilder.append("&type=")
					.append(type);
		}
		if (param != null) {
			stringBuilder.append("&param=")
					.append(param);
		}
		if (value != null) {
			stringBuilder.append("&value=")
					.append(value);
		}

		return stringBuilder.toString();
	}
}
