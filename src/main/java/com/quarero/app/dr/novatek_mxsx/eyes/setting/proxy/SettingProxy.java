/*
 * Forwards each device-setting request to DeviceApi by pairing a fixed command number with the
 * caller's value, and passes the caller's generic callback straight through. Actions that take no
 * value use setByCmd, options that take a value use setByParam, and the Wi-Fi name and password go
 * through their own DeviceApi calls. syncTime is the only method that chains two requests: it sets
 * the date before the time. Most of the setter command numbers reappear as cases in
 * DrCallbackImpl.getElementKey, which turns them back into Keys constants.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.proxy;

import com.quarero.app.dr.novatek_mxsx.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {

	private static final String SOURCE_FILE = "SettingProxy.java";

	/**
	 * Sends command 3017 with no value. Whatever the device replies is delivered to callback as
	 * the caller's response type T.
	 */
	public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback) {
		DeviceApi.setByCmd(3017, callback);
	}

	public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
		DeviceApi.setByCmd(3018, callback);
	}

	public <T extends DeviceResponse> void setAutoRecord(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2012, val, callback);
	}

	public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
		DeviceApi.setByCmd(3011, callback);
	}

	/**
	 * Unlike the other valued setters, this one takes no value from the caller. It always sends
	 * "1" with command 3010.
	 */
	public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
		DeviceApi.setByParam(3010, "1", callback);
	}

	public <T extends DeviceResponse> void setGSensor(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2011, val, callback);
	}

	public <T extends DeviceResponse> void setGuardDuration(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(3041, val, callback);
	}

	public <T extends DeviceResponse> void setGuardFPS(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(3040, val, callback);
	}

	public <T extends DeviceResponse> void setLoopingVideo(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2003, val, callback);
	}

	public <T extends DeviceResponse> void setMoveObserve(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2006, val, callback);
	}

	/**
	 * Command 2005 has no case in DrCallbackImpl.getElementKey, so there is no Keys constant for
	 * it.
	 */
	public <T extends DeviceResponse> void setMovieEV(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2005, val, callback);
	}

	public <T extends DeviceResponse> void setMoviePark(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(3038, val, callback);
	}

	public <T extends DeviceResponse> void setPhotoRes(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(1002, val, callback);
	}

	public <T extends DeviceResponse> void setRotate(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2023, val, callback);
	}

	public <T extends DeviceResponse> void setSoundIndicator(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2007, val, callback);
	}

	public <T extends DeviceResponse> void setVideoRes(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2002, val, callback);
	}

	public <T extends DeviceResponse> void setVoice(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(8038, val, callback);
	}

	public <T extends DeviceResponse> void setWDR(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2004, val, callback);
	}

	public <T extends DeviceResponse> void setWatermark(String val, ApiCallback<T> callback) {
		DeviceApi.setByParam(2008, val, callback);
	}

	/**
	 * The password and SSID are not sent as numbered parameters. DeviceApi's dedicated setters
	 * take the raw string.
	 */
	public <T extends DeviceResponse> void setWifiPwd(String val, ApiCallback<T> callback) {
		DeviceApi.setWifiPW(val, callback);
	}

	public <T extends DeviceResponse> void setWifiSSID(String val, ApiCallback<T> callback) {
		DeviceApi.setWiFiSSID(val, callback);
	}

	/**
	 * Sends the date first and sends the time only after the date succeeds. The caller's callback
	 * therefore gets either the date failure or the time request's own result.
	 */
	public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
		DeviceApi.setDeviceDate(new ApiCallback<T>() {

			@Override
			public void onSuccess(T response) {
				// The outer callback goes to the time request unchanged, so the caller sees the
				// time request's success or failure.
				DeviceApi.setDeviceTime(callback);
			}

			@Override
			public void onFailure(int code, String errMsg) {
				// When the date fails, the failure code and message are passed on as they are and
				// no time request is sent.
				callback.onFailure(code, errMsg);
			}
		});
	}
}
