/*
 * Confirms the motion-detection choice by sending the chosen id through setMotionDetect; for
 * example, picking the second option gives checkedId 1, so ids.get(1) is sent and the same list
 * and index go to MotionDetectSetCallback.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class MotionDetectRadioListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    MotionDetectRadioListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("motion_detect");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setMotionDetect(ids.get(checkedId), new MotionDetectSetCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
