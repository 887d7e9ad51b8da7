/*
 * Turns the anti-flicker radio choice into a device request: the chosen index picks an id, which
 * is sent through the activity's SettingProxy with an AntiFlickerCallback carrying that same id.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AntiFlickerListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public AntiFlickerListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("antiFlicker");
        if (ids != null) {
            activity.preCallAPI();
            // checkedId indexes ids, so ids must be ordered like the texts the dialog listed.
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setAntiFlicker(value, new AntiFlickerCallback(this, value));
        }
        dialog.dismiss();
    }
}
