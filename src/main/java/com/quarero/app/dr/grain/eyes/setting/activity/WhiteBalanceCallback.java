/*
 * On success, stores the id at the confirmed position of the kept list as the cached white_balance
 * value. The refresh that follows shows the new white-balance label.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import java.util.List;

public class WhiteBalanceCallback extends SettingsActivity.SettingCallback {
    public final WhiteBalanceListener listener;
    public final List ids;
    public final int checkedId;

    public WhiteBalanceCallback(final WhiteBalanceListener listener, final List ids, final int checkedId) {
        // Binds this inner-class callback to the listener's activity.
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onSuccessHook() {
        SettingsActivity.getAllSettings(listener.activity).settings.white_balance.current = (String) ids.get(checkedId);
    }
}
