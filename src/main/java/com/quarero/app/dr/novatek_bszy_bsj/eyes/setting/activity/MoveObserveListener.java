/*
 * Confirms the move-observe radio dialog: the checked index picks an id from the move_observe
 * list, and the setting proxy sends it with a MoveObserveCallback. When the list is null, nothing
 * is sent.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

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
            // The same id string is given to the request and to the callback, so the stored value
            // matches what was sent.
            final String value = ids.get(checkedId);
            activity.getSettingProxy(activity).setMoveObserve(value, new MoveObserveCallback(this, value));
        }
        dialog.dismiss();
    }
}
