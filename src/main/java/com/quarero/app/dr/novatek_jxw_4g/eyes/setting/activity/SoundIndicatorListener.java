/*
 * On confirm of the record_sound dialog, picks the id at the checked position and sends it with
 * setSoundIndicator. The same string goes to SoundIndicatorApplyCallback for storing on success;
 * cancel closes the dialog.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundIndicatorListener extends SettingsBaseActivity.RadioGroupListener {

    final SettingsActivity activity;

    public SoundIndicatorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("record_sound");
        if (ids != null) {
            activity.preCallAPI();
            // Read once, so the request and the stored value are the same string.
            String value = ids.get(checkedId);
            SettingsActivity.getProxyOf(activity).setSoundIndicator(value, new SoundIndicatorApplyCallback(this, value));
        }
        dialog.dismiss();
    }
}
