/*
 * Handles OK in the white-balance radio dialog. The chosen position indexes the white_balance id
 * list, and that value is sent with setWhiteBalance. WhiteBalanceCallback caches the value on
 * success.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WhiteBalanceListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    public WhiteBalanceListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("white_balance");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setWhiteBalance(ids.get(checkedId), new WhiteBalanceCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
