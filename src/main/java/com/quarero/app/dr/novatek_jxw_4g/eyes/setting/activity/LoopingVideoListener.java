/*
 * Confirming the loop recording dialog sends the checked id from the video_time list through
 * setLoopingVideo, with LoopingVideoApplyCallback attached. Cancelling just dismisses the dialog.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LoopingVideoListener extends SettingsBaseActivity.RadioGroupListener {

    final SettingsActivity activity;

    public LoopingVideoListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("video_time");
        if (ids != null) {
            // Paired with the afterCallAPI call that SettingCallback makes on both success and
            // failure.
            activity.preCallAPI();
            SettingsActivity.getProxyOf(activity).setLoopingVideo(ids.get(checkedId), new LoopingVideoApplyCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
