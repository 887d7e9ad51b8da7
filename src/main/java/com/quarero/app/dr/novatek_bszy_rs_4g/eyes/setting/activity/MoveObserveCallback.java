/*
 * Success handler for setSoundIndicator: it holds the exact string that was sent and writes it
 * into DeviceKit.soundIndicator once the device accepts it.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

public class MoveObserveCallback extends SettingsActivity.SettingCallback {
	public final MoveObserveListener listener;
	public final String value;

	public MoveObserveCallback(MoveObserveListener listener, String value) {
		// Binds this callback to the listener's activity.
		listener.activity.super();
		this.listener = listener;
		this.value = value;
	}


	@Override
	public void onSucceeded() {
		DeviceKit.soundIndicator = value;
	}

}
