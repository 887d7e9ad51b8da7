/*
 * Confirms the record-mode radio dialog. The checked position picks an id from the "record_mode"
 * list, the activity enters its busy state, and the id goes through the proxy with an
 * AutoRecordCallback.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AutoRecordListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;
    
    public AutoRecordListener(SettingsActivity activity) {
        // RadioGroupListener is an inner class, so the activity must be passed as its enclosing
        // instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("record_mode");
        if (ids != null) {
            activity.preCallAPI();
            String value = (String)ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setAutoRecord(value, new AutoRecordCallback(this, value));
        }

        dialog.dismiss();
    }
}
