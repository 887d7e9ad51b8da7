/*
 * Sends the screen-off id matching the confirmed radio index through the activity's SettingProxy
 * and attaches a ScreenOffCallback holding that list and index.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ScreenOffListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public ScreenOffListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("screen_off");
        if (ids != null) {
            activity.preCallAPI();
            // getSettingProxy is used because settingProxy is private to SettingsActivity.
            SettingsActivity.getSettingProxy(activity).setScreenOff(ids.get(checkedId), new ScreenOffCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
