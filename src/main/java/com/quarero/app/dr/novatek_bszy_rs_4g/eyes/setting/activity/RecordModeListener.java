/*
 * Listener for the record_mode radio dialog. Confirm reads the picked id once, sends it through
 * setAutoRecord with a RecordModeCallback holding that value, and dismisses the dialog.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class RecordModeListener extends SettingsBaseActivity.RadioGroupListener {
	public final SettingsActivity activity;

	public RecordModeListener(SettingsActivity settingsActivity) {
		settingsActivity.super();
		activity = settingsActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onConfirm(DialogInterface dialog, final int checkedId) {
		List ids = activity.getIds("record_mode");
		// No id list means no request. An out-of-range checkedId throws from get.
		if (ids != null) {
			activity.preCallAPI();
			final String value = (String) ids.get(checkedId);
			activity.settingProxy.setAutoRecord(value,
					new RecordModeCallback(this,value) );
		}
		dialog.dismiss();
	}


}
