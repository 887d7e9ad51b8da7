package com.quarero.app.dr.mstar_xsy.eyes.setting.activity;

// Stores the chosen option id as the item's selection once the device accepts it
public class SelectedValueCallback extends SettingsActivity.SettingCallback {
    public final CommonSettingListener outer;
    public final int selectedIndex;

    public SelectedValueCallback(final CommonSettingListener outer, final int index) {
        // This qualified super call ties the inner SettingCallback to that activity, which its
        // runnables use.
        outer.settingsActivity.super();
        this.outer = outer;
        this.selectedIndex = index;
    }

    @Override
    public void onSucceeded() {
        // The selection is changed only on success, and before onRefresh redraws the row.
        this.outer.settingItem.sel = (String) this.outer.ids.get(this.selectedIndex);
    }
}
