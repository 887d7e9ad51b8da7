/*
 * Success handler for the park_gsensor setting: once the device accepts the change, the chosen id
 * is copied into DeviceKit.parkGSensor before the labels refresh.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

import java.util.List;

public class ParkGSensorCallback extends SettingsActivity.SettingCallback {
	public final ParkGSensorListener listener;
	public final List ids;
	public final int checkedId;

	public ParkGSensorCallback(ParkGSensorListener listener, List ids, int checkedId) {
		// The qualified super call attaches this callback to the listener's activity.
		listener.activity.super();
		this.listener = listener;
		this.ids = ids;
		this.checkedId = checkedId;
	}

	@Override
	public void onSucceeded() {
		DeviceKit.parkGSensor = (String) ids.get(checkedId);
	}
}
