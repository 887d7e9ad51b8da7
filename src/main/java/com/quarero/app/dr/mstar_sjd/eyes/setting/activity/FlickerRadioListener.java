/*
 * Turns a confirmed flicker-frequency choice into a device call: the chosen position picks an id,
 * which goes through the activity's SettingProxy with a FlickerSetCallback.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class FlickerRadioListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    FlickerRadioListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("flicker_frequency");
        // With no id list nothing is sent and preCallAPI is skipped, so no afterCallAPI is owed;
        // the dialog still closes.
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setFlickerFrequency(ids.get(checkedId), new FlickerSetCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
