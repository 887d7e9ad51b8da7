/*
 * Confirms the wdr radio dialog. The checked position selects an id from the "wdr" list, busy
 * state starts, and setWDR receives that id with a callback that records it on success.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("wdr");
        if (ids != null) {
            activity.preCallAPI();
            String value = (String)ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setWDR(value, new WdrCallback(this, value));
        }

        // Runs even when getIds returns null, so the dialog always closes.
        dialog.dismiss();
    }
}
