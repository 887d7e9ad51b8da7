/*
 * Turns a confirmed white-balance choice into a setWhiteBalance call; checkedId indexes the
 * "white_balance" id list, so that list must follow the same order as the option texts the dialog
 * listed.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class WhiteBalanceRadioListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    WhiteBalanceRadioListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("white_balance");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setWhiteBalance(ids.get(checkedId), new WhiteBalanceSetCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
