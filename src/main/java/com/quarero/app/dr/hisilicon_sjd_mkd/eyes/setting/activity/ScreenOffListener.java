/*
 * Confirms the screen-off radio dialog. It maps the chosen index to an id from
 * getIds("screen_off") and sends it with a ScreenOffCallback, whose tasks call afterCallAPI to
 * pair with preCallAPI.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class ScreenOffListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    ScreenOffListener(SettingsActivity activity) {
        // Qualified super call binds this inner listener to that activity.
        activity.super();
        this.activity = activity;
    }

    public void onConfirm(final DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("screen_off");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity)
                    .setScreenOff(ids.get(checkedId), new ScreenOffCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
