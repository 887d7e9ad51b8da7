/*
 * Handles the WDR radio dialog: confirming resolves the chosen position to one id string, sends it
 * through setWDR, and hands the same string to a WdrCallback.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WdrListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public WdrListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int which) {
        List<String> ids = activity.getIds("wdr");
        if (ids != null) {
            activity.preCallAPI();
            // Read once so the sent value and the one stored on success match.
            String fps = ids.get(which);
            SettingsActivity.getProxy(activity).setWDR(fps, new WdrCallback(this, fps));
        }
        // The dialog closes in both cases.
        dialog.dismiss();
    }
}
