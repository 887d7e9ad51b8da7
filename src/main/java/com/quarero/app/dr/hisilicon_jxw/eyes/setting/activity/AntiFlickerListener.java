/*
 * Sends the anti-flicker choice from a radio dialog to the device. onConfirm maps the chosen index
 * to an id, blocks with preCallAPI, and calls setAntiFlicker with a callback that holds that id.
 * The dialog is dismissed whether or not a request was sent.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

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
            final String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setAntiFlicker(value, new AntiFlickerResultCallback(this, value));
        }
        dialog.dismiss();
    }
}
