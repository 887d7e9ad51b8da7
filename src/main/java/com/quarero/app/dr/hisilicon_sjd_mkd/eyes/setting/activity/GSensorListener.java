/*
 * Confirms the G-sensor radio dialog by mapping the chosen position to an id from
 * getIds("gsensor"), then sending it with a GSensorCallback. preCallAPI here is paired with
 * afterCallAPI in the callback's tasks.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class GSensorListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    GSensorListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    public void onConfirm(final DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("gsensor");
        if (ids != null) {
            activity.preCallAPI();
            // checkedId must be a valid position in ids, since the texts shown and these ids are
            // matched by index.
            SettingsActivity.getSettingProxy(activity)
                    .setGSensor(ids.get(checkedId), new GSensorCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
