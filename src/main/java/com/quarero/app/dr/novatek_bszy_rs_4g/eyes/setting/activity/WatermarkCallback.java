/*
 * Success handler for setWatermark: it keeps the sent string and stores it in DeviceKit.watermark
 * once the device accepts it.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

public class WatermarkCallback extends SettingsActivity.SettingCallback {
	public final WatermarkListener listener;
	public final String value;

	public WatermarkCallback(WatermarkListener listener, String value) {
		// Binds this callback to the listener's activity.
		listener.activity.super();
		this.listener = listener;
		this.value = value;
	}

	@Override
	public void onSucceeded() {
		DeviceKit.watermark = value;
	}
}
