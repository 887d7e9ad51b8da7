/*
 * Success hook for the white_balance request. It copies the chosen id into the shared settings so
 * the next refresh shows it, and failure leaves the old value.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import java.util.List;

public class WhiteBalanceSettingCallback extends SettingsActivity.SettingCallback {
    public final WhiteBalanceListener listener;
    public final List ids;
    public final int checkedId;

    public WhiteBalanceSettingCallback(final WhiteBalanceListener listener,
                                        final List ids,
                                        final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void applyChange() {
        // The raw List needs a cast; the entry at checkedId is the id that was sent.
        SettingsActivity.getAllSettings(listener.activity).settings.white_balance.current = (String) ids.get(checkedId);
    }

}
