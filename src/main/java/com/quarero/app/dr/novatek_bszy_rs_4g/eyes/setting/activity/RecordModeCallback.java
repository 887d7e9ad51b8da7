/*
 * Success handler for setAutoRecord: it keeps the string that was sent and stores it in
 * DeviceKit.recordMode once the device accepts it.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

public class RecordModeCallback extends SettingsActivity.SettingCallback {
	public final RecordModeListener listener;
	public final String value;

	public RecordModeCallback(RecordModeListener listener, String value) {
		// Ties this callback to the listener's activity.
		listener.activity.super();
		this.listener = listener;
		this.value = value;
	}

	@Override
	public void onSucceeded() {
		DeviceKit.recordMode = value;
	}

}
