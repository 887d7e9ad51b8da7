/*
 * Success handler used by LoopingVideoListener: it reads the chosen id again from the list and
 * stores it in DeviceKit.malfunctionRemind, right before the labels refresh.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

import java.util.List;

public class LoopingVideoCallback extends SettingsActivity.SettingCallback {
	public final LoopingVideoListener listener;
	public final List ids;
	public final int checkedId;

	public LoopingVideoCallback(LoopingVideoListener listener, List ids, int checkedId) {
		// Binds the inner SettingCallback to the listener's activity for its UI-thread work.
		listener.activity.super();
		this.listener = listener;
		this.ids = ids;
		this.checkedId = checkedId;
	}

	@Override
	public void onSucceeded() {
		DeviceKit.malfunctionRemind = (String) ids.get(checkedId);
	}
}
