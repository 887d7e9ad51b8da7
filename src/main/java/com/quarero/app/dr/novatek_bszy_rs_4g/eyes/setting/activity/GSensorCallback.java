/*
 * Success handler for the gsensor setting: onSucceeded writes the chosen id into
 * DeviceKit.gSensor, so the refresh that follows shows the new option.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

import java.util.List;

public class GSensorCallback extends SettingsActivity.SettingCallback {
	public final GSensorListener3 listener;
	public final List ids;
	public final int checkedId;

	public GSensorCallback(GSensorListener3 listener, List ids, int checkedId) {
		// The qualified super call ties the callback to the listener's activity.
		listener.activity.super();
		this.listener = listener;
		this.ids = ids;
		this.checkedId = checkedId;
	}

	@Override
	public void onSucceeded() {
		DeviceKit.gSensor = (String) ids.get(checkedId);
	}
}
