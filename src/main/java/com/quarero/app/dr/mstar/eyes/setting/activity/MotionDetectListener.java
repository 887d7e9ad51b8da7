/*
 * Handles the confirm of the motion detect radio dialog, sending the id at the chosen position of
 * getIds("motion_detect") through mSettingProxy with a MotionDetectCallback.
 */
package com.quarero.app.dr.mstar.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class MotionDetectListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public MotionDetectListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("motion_detect");
        if (ids != null) {
            activity.preCallAPI();
            // The position must index ids in the same order as the texts getTexts gave the dialog,
            // or another option's id is sent.
            activity.mSettingProxy.setMotionDetect(ids.get(checkedId), new MotionDetectCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
