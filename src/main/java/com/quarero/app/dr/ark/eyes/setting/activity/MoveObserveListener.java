/*
 * Confirms the motion-detection radio dialog. It resolves the chosen row to a device id, sends it
 * through SettingProxy, and passes that same string to MoveObserveCallback so the stored value
 * matches what was sent.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class MoveObserveListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public MoveObserveListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> moveObserves = activity.getIds("move_observe");
        if (moveObserves != null) {
            activity.preCallAPI();
            // The id is resolved once here and shared by the request and the callback.
            final String targetValue = moveObserves.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setMoveObserve(
                    targetValue,
                    new MoveObserveCallback(this, targetValue)
            );
        }
        // The dialog closes even if getIds returned null.
        dialog.dismiss();
    }
}
