/*
 * Success handler for a collision alarm change: after the device accepts the request, onSucceeded
 * runs on the UI thread and stores the chosen id in DeviceKit just before the labels are
 * refreshed.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

import java.util.List;

public class CollisionAlarmCallback extends SettingsActivity.SettingCallback {
	public final CollisionAlarmListener listener;
	public final List ids;
	public final int checkedId;

	public CollisionAlarmCallback(CollisionAlarmListener listener, List ids, int checkedId) {
		// The qualified super call binds this inner SettingCallback to the listener's activity,
		// whose UI thread and onRefresh the callback uses.
		listener.activity.super();
		this.listener = listener;
		this.ids = ids;
		this.checkedId = checkedId;
	}

	@Override
	public void onSucceeded() {
		DeviceKit.collisionAlarm = (String) ids.get(checkedId);
	}
}
