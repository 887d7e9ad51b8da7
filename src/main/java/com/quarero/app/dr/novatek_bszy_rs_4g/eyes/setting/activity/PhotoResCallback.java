/*
 * Success handler for the photo resolution change: the chosen id goes into DeviceKit.imageRes
 * before the shared refresh redraws the photo resolution label.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

import java.util.List;

public class PhotoResCallback extends SettingsActivity.SettingCallback {
	public final PhotoResListener listener;
	public final List ids;
	public final int checkedId;

	public PhotoResCallback(PhotoResListener listener, List ids, int checkedId) {
		// Binds the inner callback to the listener's activity.
		listener.activity.super();
		this.listener = listener;
		this.ids = ids;
		this.checkedId = checkedId;
	}


	@Override
	public void onSucceeded() {
		DeviceKit.imageRes = (String) ids.get(checkedId);
	}
}
