/*
 * Listener for the movie_park radio dialog. Confirm sends the id at the picked index with a
 * MovieParkCallback, and the dialog is dismissed whether or not a request went out.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class MovieParkListener extends SettingsBaseActivity.RadioGroupListener {
	public final SettingsActivity activity;

	public MovieParkListener(SettingsActivity settingsActivity) {
		settingsActivity.super();
		activity = settingsActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onConfirm(DialogInterface dialog, final int checkedId) {
		final List ids = activity.getIds("movie_park");
		// A null id list skips the request. checkedId must index into the list, or get throws.
		if (ids != null) {
			activity.preCallAPI();
			activity.settingProxy.setMoviePark((String) ids.get(checkedId),
					new MovieParkCallback(this,ids,checkedId)			);
		}
		dialog.dismiss();
	}
}
