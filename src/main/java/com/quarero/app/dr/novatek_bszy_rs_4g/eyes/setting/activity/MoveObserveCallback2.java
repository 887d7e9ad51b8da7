/*
 * Success handler for setMoveObserve: it keeps the sent string and stores it in
 * DeviceKit.moveObserve before the labels refresh.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

public class MoveObserveCallback2 extends SettingsActivity.SettingCallback {
	public final MoveObserveListener2 listener;
	public final String value;

	public MoveObserveCallback2(MoveObserveListener2 listener, String value) {
		// The qualified super call ties the callback to the listener's activity.
		listener.activity.super();
		this.listener = listener;
		this.value = value;
	}

	@Override
	public void onSucceeded() {
		DeviceKit.moveObserve = value;
	}
}
