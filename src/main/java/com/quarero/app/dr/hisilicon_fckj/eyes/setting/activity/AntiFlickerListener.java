/*
 * Turns the position confirmed in the anti-flicker radio dialog into a device id and sends it
 * through the activity's SettingProxy, with AntiFlickerSaveCallback storing it on success; the
 * dialog closes even when no id list exists.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class AntiFlickerListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public AntiFlickerListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("antiFlicker");
        if (ids != null) {
            activity.preCallAPI();
            // checkedId is used as a position in the "antiFlicker" id list, so that list must keep
            // the order of the texts offered by showAntiFlickerDialog.
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setAntiFlicker(value, new AntiFlickerSaveCallback(this, value));
        }

        dialog.dismiss();
    }
}
