/*
 * Handles OK in the auto-recording radio dialog. The chosen position indexes the activity's
 * auto_recording id list, and that value goes to the device through setAutoRecording.
 * AutoRecordCallback caches the value on success.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AutoRecordListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    public AutoRecordListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("auto_recording");
        // With no id list for the key, no request is sent, but the dialog is still dismissed
        // below.
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setAutoRecording(value, new AutoRecordCallback(this, value));
        }
        dialog.dismiss();
    }
}
