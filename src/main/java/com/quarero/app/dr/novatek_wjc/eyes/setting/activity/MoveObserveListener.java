/*
 * Confirms the move-observe radio dialog. The checked position indexes the "move_observe" id list,
 * whose order must match the texts the dialog listed. After preCallAPI the id goes to
 * SettingProxy.setMoveObserve with a MoveObserveCallback; a null list sends nothing, and the
 * dialog is dismissed in both cases.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class MoveObserveListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public MoveObserveListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("move_observe");
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setMoveObserve(value, new MoveObserveCallback(this, value));
        }
        dialog.dismiss();
    }
}
