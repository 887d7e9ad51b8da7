/*
 * Drives the detect battery radio dialog. Confirm looks up the ids for this key, sends the entry
 * at the picked index with a DetectBatteryCallback, and always dismisses the dialog.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class DetectBatteryListener extends SettingsBaseActivity.RadioGroupListener {
	public final SettingsActivity activity;

	public DetectBatteryListener(SettingsActivity settingsActivity) {
		settingsActivity.super();
		activity = settingsActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onConfirm(DialogInterface dialog, final int checkedId) {
		final List ids = activity.getIds("detect_battery");
		// With a null list nothing is sent. The picked index must fall inside the list, or get
		// throws.
		if (ids != null) {
			activity.preCallAPI();
			activity.settingProxy.setDetectBattery((String) ids.get(checkedId),
					new DetectBatteryCallback(this,ids,checkedId)			);
		}
		dialog.dismiss();
	}
}
