/*
 * Turns the confirmed VoiceSwitch radio choice into a setVoiceSwitch request; the callback caches
 * the sent id only after the device accepts it.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VoiceSwitchListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public VoiceSwitchListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("VoiceSwitch");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setVoiceSwitch(
                    ids.get(checkedId),
                    new VoiceSwitchCallback(this, ids, checkedId));
        }

        // Closes the dialog in every case, including when no id list was found.
        dialog.dismiss();
    }
}
