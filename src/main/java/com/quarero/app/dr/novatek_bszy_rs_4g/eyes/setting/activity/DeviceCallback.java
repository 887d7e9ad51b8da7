/*
 * Listener for the wdr radio dialog. On confirm it reads the picked id once, sends it with a
 * WdrCallback that holds the same string, and dismisses the dialog; cancel only dismisses.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class DeviceCallback extends SettingsBaseActivity.RadioGroupListener {
	public final SettingsActivity activity;

	public DeviceCallback(SettingsActivity settingsActivity) {
		settingsActivity.super();
		activity = settingsActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onConfirm(DialogInterface dialog, final int checkedId) {
		final List ids = activity.getIds("wdr");
		// A missing id list skips the request. An out-of-range checkedId throws from get.
		if (ids != null) {
			activity.preCallAPI();
			// Because one string goes to both the proxy and the callback, DeviceKit stores exactly
			// the value that was sent.
			final String value = (String) ids.get(checkedId);
			activity.settingProxy.setWDR(value,
					new WdrCallback(this,value)			);
		}
		dialog.dismiss();
	}
}
