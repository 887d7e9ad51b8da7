/*
 * Confirms the white balance dialog. The picked row selects a "white_balance" id, and that id is
 * sent with a callback holding the list and the index.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("white_balance");

        if (ids != null) {
            activity.preCallAPI();
            // which indexes ids directly, so the dialog labels must share the id order.
            SettingsActivity.getSettingProxy(activity).setWhiteBalance(ids.get(which), new WhiteBalanceSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
