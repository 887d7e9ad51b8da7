/*
 * Success handler for the video resolution change: the chosen id is written into
 * DeviceKit.videoRes just before onRefresh redraws the video resolution label.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

import java.util.List;

public class VideoResolutionCallback extends SettingsActivity.SettingCallback{
	public final VideoResolutionListener listener;
	public final List ids;
	public final int checkedId;

	public VideoResolutionCallback(VideoResolutionListener listener, List ids, int checkedId) {
		// The qualified super call ties the callback to the listener's activity.
		listener.activity.super();
		this.listener = listener;
		this.ids = ids;
		this.checkedId = checkedId;
	}

	@Override
	public void onSucceeded() {
		DeviceKit.videoRes = (String) ids.get(checkedId);
	}
}
