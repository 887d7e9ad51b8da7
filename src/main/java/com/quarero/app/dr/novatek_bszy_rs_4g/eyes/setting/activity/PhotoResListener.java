/*
 * Listener for the photo_resolution radio dialog. Confirm sends the picked id through setPhotoRes
 * with a PhotoResCallback, and every path dismisses the dialog.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class PhotoResListener extends SettingsBaseActivity.RadioGroupListener {
	public final SettingsActivity activity;

	public PhotoResListener(SettingsActivity settingsActivity) {
		settingsActivity.super();
		activity = settingsActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onConfirm(DialogInterface dialog, final int checkedId) {
		final List ids = activity.getIds("photo_resolution");
		// A null list skips the call. checkedId must be a valid index, or get throws.
		if (ids != null) {
			activity.preCallAPI();
			activity.settingProxy.setPhotoRes((String) ids.get(checkedId),
					new PhotoResCallback(this,ids,checkedId)			);
		}
		dialog.dismiss();
	}


}
