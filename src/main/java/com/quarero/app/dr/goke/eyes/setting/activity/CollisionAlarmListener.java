/*
 * Handles confirmation of the record-mode radio dialog. The chosen position picks an id from the
 * activity's "record_mode" ids, and that id is sent through the activity's SettingProxy. If there
 * are no ids, no request is made. The dialog is dismissed either way, and activity.super() binds
 * the inner base listener to that activity.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class CollisionAlarmListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public CollisionAlarmListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List ids = activity.getIds("record_mode");
        if (ids != null) {
            activity.preCallAPI();
            String value = (String) ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setAutoRecord(value, new CollisionAlarmCallback(this, value));
        }
        dialog.dismiss();
    }
}
