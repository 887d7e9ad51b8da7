/*
 * Sends the screen-off id at the confirmed position through SettingProxy with
 * ScreenOffSaveCallback. With a null "screen_off" id list nothing is sent and preCallAPI is
 * skipped, but the dialog still closes.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ScreenOffListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public ScreenOffListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("screen_off");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setScreenOff(ids.get(checkedId), new ScreenOffSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
