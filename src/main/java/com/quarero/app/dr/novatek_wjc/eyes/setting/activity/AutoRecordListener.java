/*
 * Confirms the auto-record radio dialog. The checked position indexes the "record_mode" id list,
 * so that list must follow the order of the texts the dialog showed. After preCallAPI the id goes
 * to SettingProxy.setAutoRecord with an AutoRecordCallback; with no id list nothing is sent, and
 * the dialog closes either way.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AutoRecordListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public AutoRecordListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("record_mode");
        if (ids != null) {
            activity.preCallAPI();
            final String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setAutoRecord(value, new AutoRecordCallback(this, value));
        }
        dialog.dismiss();
    }
}
