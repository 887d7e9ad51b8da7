/*
 * Static entry points, one per device command. Each builds a query string with DeviceRequest and
 * hands it, with the callback, to the shared DeviceHttpEngine. With a sync callback the returned T
 * is the parsed reply. With an async callback it is a pre-built object that holds only the Call,
 * and the outcome arrives later through the callback.
 */
package com.quarero.lib.dr.res.devices.grain.device;

import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

	public static <T extends DeviceResponse> T getDeviceInfo(ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_DEVICE_INFO, callback);
	}

	public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_ALL_SETTINGS, callback);
	}

	public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_START_RECORD, callback);
	}

	public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_STOP_RECORD, callback);
	}

	public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_RECORD_STATUS, callback);
	}

	/**
	 * which goes out as the type parameter. For example, CAMERA_TYPE_FRONT gives
	 * "?cmd=104&type=0".
	 */
	public static <T extends DeviceResponse> T switchCamera(int which, ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.getType(DeviceRequest.CMD_SWITCH_CAMERA, which), callback);
	}

	public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_TAKE_PICTURE, callback);
	}

	/**
	 * fileType is one of the FILE_TYPE_ codes. For example, FILE_TYPE_EVENT gives
	 * "?cmd=201&type=1".
	 */
	public static <T extends DeviceResponse> T getFileList(int fileType, ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.getType(DeviceRequest.CMD_GET_FILE_LIST, fileType), callback);
	}

	public static <T extends DeviceResponse> T setTime(ApiCallback<T> callback) {
		// The phone's current local time is sent as param. The pattern joins date and time with a
		// literal '$' instead of a space, and Locale.ENGLISH keeps the digits ASCII whatever the
		// device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd$HH:mm:ss", Locale.ENGLISH);
		String dateStr = sdf.format(new Date());
		return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SET_TIME, dateStr), callback);
	}

	/**
	 * @param path     e.g. "/envent/FILE170531-172653F.ts"
	 */
	public static <T extends DeviceResponse> T deleteFile(int fileType, String path, ApiCallback<T> callback) {
		// Both fileType and path are sent, with path in the param slot. For example, type 1 gives
		// "?cmd=202&type=1&param=/event/name.ts". The path is appended as given.
		return DeviceHttpEngine.getInstance().action(DeviceRequest.get(DeviceRequest.CMD_DEL_FILE, fileType, path, null), callback);
	}

	public static <T extends DeviceResponse> T formatSD(ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FORMAT, callback);
	}

	public static <T extends DeviceResponse> T factoryReset(ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RESTORE_FACTORY, callback);
	}

	/**
	 * Generic forms for commands without a dedicated method. cmd is a raw command code such as a
	 * DeviceRequest CMD_ constant, and each method fills exactly one of the value, type or param
	 * slots.
	 */
	public static <T extends DeviceResponse> T setByValue(int cmd, String value, ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.getValue(cmd, value), callback);
	}

	public static <T extends DeviceResponse> T setByType(int cmd, int type, ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.getType(cmd, type), callback);
	}

	public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
	}

	/**
	 * @param param    : e.g."exposure"
	 * @param value    : e.g."0"
	 */
	public static <T extends DeviceResponse> T setSetting(String param, String value, ApiCallback<T> callback) {
		// Example: ("exposure", "0") gives "?cmd=301&param=exposure&value=0".
		return DeviceHttpEngine.getInstance().action(DeviceRequest.get(DeviceRequest.CMD_SET_SETTING, null, param, value), callback);
	}

	/**
	 * Sends "?cmd=501" with no other parameters.
	 */
	public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, callback);
	}
}
