/*
 * Sends the looping-video choice: preCallAPI opens the call, setLoopingVideo carries
 * ids.get(checkedId), and LoopingVideoSetCallback closes it with afterCallAPI once the device
 * answers.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class LoopingVideoRadioListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    LoopingVideoRadioListener(SettingsActivity activity) {
        // The qualified super call makes this activity the enclosing instance of the inherited
        // RadioGroupListener.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("looping_video");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setLoopingVideo(ids.get(checkedId), new LoopingVideoSetCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
