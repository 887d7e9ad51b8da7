/*
 * Maps the confirmed SoundRecord radio choice to its id, sends it through mSettingProxy, and lets
 * SoundRecordCallback store it in the camera menu settings after success.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundRecordListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public SoundRecordListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("SoundRecord");
        if (ids != null) {
            // preCallAPI runs only when a request is about to be sent.
            activity.preCallAPI();
            activity.mSettingProxy.setSoundRecord(ids.get(checkedId),
                    new SoundRecordCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
