/*
 * Turns the looping video dialog's radio choice into a setLoopingVideo request, passing the id at
 * checkedId and a LoopingVideoCallback that keeps the list and index for the success path.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LoopingVideoListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public LoopingVideoListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("looping_video");
        // Without an id list the request is skipped.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLoopingVideo(ids.get(checkedId), new LoopingVideoCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
