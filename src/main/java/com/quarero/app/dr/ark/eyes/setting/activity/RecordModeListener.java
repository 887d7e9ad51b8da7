/*
 * Confirms the auto-record radio dialog. It resolves the picked row to a device id and sends it
 * through setAutoRecord, giving RecordModeCallback that exact string to store on success.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class RecordModeListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public RecordModeListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> record_modes = activity.getIds("record_mode");
        if (record_modes != null) {
            activity.preCallAPI();
            // The chosen id is fetched once so the request and the callback cannot disagree.
            final String targetValue = record_modes.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setAutoRecord(
                    targetValue,
                    new RecordModeCallback(this, targetValue)
            );
        }
        // The dialog is dismissed even when nothing was sent.
        dialog.dismiss();
    }
}
