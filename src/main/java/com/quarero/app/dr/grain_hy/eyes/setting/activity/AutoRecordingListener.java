/*
 * Handles the auto-recording choice dialog: the picked row selects an id from the "auto_recording"
 * list, which is sent through the setting proxy. The dialog is dismissed whether or not ids were
 * found.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AutoRecordingListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public AutoRecordingListener(final SettingsActivity activity) {
        // RadioGroupListener is an inner class, so this qualified super call binds it to the
        // activity.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("auto_recording");

        if (ids != null) {
            activity.preCallAPI();
            final String value = ids.get(which);
            SettingsActivity.getSettingProxy(activity).setAutoRecording(value, new AutoRecordingSettingCallback(this, value));
        }

        dialog.dismiss();
    }
}
