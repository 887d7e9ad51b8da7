/*
 * Handles the confirm button of a setting's radio-group dialog. The chosen index is looked up in
 * the item's id list and that id is sent to the device through the activity's proxy. The index
 * travels in a SettingSelectCallback, so the item's selection changes only on success.
 */
package com.quarero.app.dr.mstar_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_hy.device.beans.SettingItem;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class SettingOptionListener extends SettingsBaseActivity.RadioGroupListener {

	final SettingsActivity activity;
	final SettingItem settingItem;
	final List ids;

	SettingOptionListener(final SettingsActivity activity, final SettingItem settingItem, final List ids) {
		// RadioGroupListener is an inner class of the base activity, so this qualified super call
		// binds it to the given activity.
		activity.super();
		this.activity = activity;
		this.settingItem = settingItem;
		this.ids = ids;
	}

	@Override
	public void onConfirm(DialogInterface dialog, final int which) {
		activity.preCallAPI();
		// The dialog index points straight into ids, so ids must be in the same order as the
		// option texts shown.
		activity.mSettingProxy.setCommon(settingItem.id, (String) ids.get(which), new SettingSelectCallback(this, which));
		dialog.dismiss();
	}
}
