/*
 * Turns the confirmed choice in the motion detect radio dialog into a device request. The position
 * picks an id from the "move_observe" list, which goes through the activity's SettingProxy with a
 * MoveObserveCallback that stores it on success.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

// 移动侦测
public class MoveObserveListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public MoveObserveListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    @Override
    public void onConfirm(final DialogInterface dialogInterface, final int checkedId) {
        final List<String> ids = this.activity.getIds("move_observe");
        // A null id list means nothing is sent; the radio dialog is dismissed in every case.
        if (ids != null) {
            this.activity.preCallAPI();
            final String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(this.activity).setMoveObserve(value, new MoveObserveCallback(this, value));
        }
        dialogInterface.dismiss();
    }
}
