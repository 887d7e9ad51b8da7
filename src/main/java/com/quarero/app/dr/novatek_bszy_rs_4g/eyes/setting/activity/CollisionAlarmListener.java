/*
 * Handles the collision alarm radio dialog. Confirm turns the picked index into a device id, sends
 * it through the activity's proxy with a CollisionAlarmCallback, and closes the dialog whether or
 * not a request went out.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class CollisionAlarmListener extends SettingsBaseActivity.RadioGroupListener {
	public final SettingsActivity activity;

	public CollisionAlarmListener(SettingsActivity settingsActivity) {
		settingsActivity.super();
		activity = settingsActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onConfirm(DialogInterface dialog, final int checkedId) {
		final List ids = activity.getIds("collision_alarm");
		// If there is no id list, no request is sent. checkedId must be a valid index, or get
		// throws IndexOutOfBoundsException.
		if (ids != null) {
			activity.preCallAPI();
			activity.settingProxy.setCollisionAlarm((String) ids.get(checkedId),
					new CollisionAlarmCallback(this,ids,checkedId)			);
		}
		dialog.dismiss();
	}
}
