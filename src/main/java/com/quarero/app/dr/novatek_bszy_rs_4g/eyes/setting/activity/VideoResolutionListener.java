/*
 * Listener for the video_resolution radio dialog. Confirm sends the picked id through setVideoRes
 * with a VideoResolutionCallback, and every path dismisses the dialog.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoResolutionListener extends SettingsBaseActivity.RadioGroupListener {
	public final SettingsActivity activity;

	public VideoResolutionListener(SettingsActivity settingsActivity) {
		settingsActivity.super();
		activity = settingsActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onConfirm(DialogInterface dialog, final int checkedId) {
		final List ids = activity.getIds("video_resolution");
		// No id list means no request is sent. An out-of-range index makes get throw.
		if (ids != null) {
			activity.preCallAPI();
			activity.settingProxy.setVideoRes((String) ids.get(checkedId),
					new VideoResolutionCallback(this,ids,checkedId)			);
		}
		dialog.dismiss();
	}


}
