/*
 * Success hook for one setting change: once the device accepts the value, it writes the chosen id
 * into the item's current selection, before the refresh redraws the list.
 */
package com.quarero.app.dr.mstar_hy.eyes.setting.activity;

class SettingSelectCallback extends SettingsActivity.SettingCallback {

	private final SettingOptionListener optionListener;
	private final int selectedIndex;

	SettingSelectCallback(SettingOptionListener optionListener, int selectedIndex) {
		// SettingCallback is an inner class of SettingsActivity, so its enclosing instance comes
		// from the listener's activity.
		optionListener.activity.super();
		this.optionListener = optionListener;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void onSuccessAction() {
		optionListener.settingItem.sel = (String) optionListener.ids.get(selectedIndex);
	}

}
