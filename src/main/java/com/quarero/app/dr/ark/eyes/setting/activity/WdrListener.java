/*
 * Confirms the WDR radio dialog. It resolves the picked row to a device id, sends it with setWDR,
 * and gives WdrCallback that exact string to save when the device reports success.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WdrListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public WdrListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> wdrs = activity.getIds("wdr");
        if (wdrs != null) {
            activity.preCallAPI();
            // The id is read by position, so the id and label lists must stay aligned.
            final String targetValue = wdrs.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setWDR(
                    targetValue,
                    new WdrCallback(this, targetValue)
            );
        }
        // The dialog is dismissed on every path.
        dialog.dismiss();
    }
}
