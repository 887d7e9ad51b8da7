/*
 * Callback for saving a choice that also shows a toast. On success it stores the chosen option id
 * as the setting's sel. This runs before the activity's onRefresh, so the redrawn row shows the
 * new value.
 */
package com.quarero.app.dr.mstar_wykj.eyes.setting.activity;

public class SelectionSaveCallback extends SettingsActivity.ToastingApiCallback {
    public final RadioChoiceListener radioListener;
    public final int checkedId;

    public SelectionSaveCallback(final RadioChoiceListener radioListener, final int checkedId) {
        // Binds the inner ToastingApiCallback to the listener's activity.
        radioListener.activity.super();
        this.radioListener = radioListener;
        this.checkedId = checkedId;
    }

    @Override
    public void afterSuccess() {
        this.radioListener.settingItem.sel = (String) this.radioListener.ids.get(this.checkedId);
    }
}
