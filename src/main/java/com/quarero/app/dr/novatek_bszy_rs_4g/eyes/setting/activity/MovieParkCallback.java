/*
 * Success handler for the movie_park setting: onSucceeded stores the chosen id in
 * DeviceKit.moviePark, so the refresh that follows shows it.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;

import java.util.List;

public class MovieParkCallback extends SettingsActivity.SettingCallback {
	public final MovieParkListener listener;
	public final List ids;
	public final int checkedId;

	public MovieParkCallback(MovieParkListener listener, List ids, int checkedId) {
		// Binds the inner callback to the listener's activity.
		listener.activity.super();
		this.listener = listener;
		this.ids = ids;
		this.checkedId = checkedId;
	}

	@Override
	public void onSucceeded() {
		DeviceKit.moviePark = (String) ids.get(checkedId);
	}
}
