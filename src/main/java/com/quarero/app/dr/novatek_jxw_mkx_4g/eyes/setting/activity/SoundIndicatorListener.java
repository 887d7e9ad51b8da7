/*
 * Drives the recording-sound radio dialog. Confirm sends the id at the checked position and passes
 * that same string to the callback; cancel only closes the dialog.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundIndicatorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public SoundIndicatorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog,final int checkedId) {
        // The checked index selects from ids that follow the dialog's texts entry for entry. A
        // null list sends nothing, and the dialog still closes.
        List ids = activity.getIds("record_sound");
        if (ids != null) {
            activity.preCallAPI();
            // The value is read once, so the device request and the DeviceKit update both use the
            // same string.
            String value = (String) ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setSoundIndicator(value,
                    new SoundIndicatorCallback(this, value));
        }
        dialog.dismiss();
    }
}
