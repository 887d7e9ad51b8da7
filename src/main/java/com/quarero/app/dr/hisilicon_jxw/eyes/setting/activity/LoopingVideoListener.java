/*
 * Writes the looping_video choice to the device. With ids ["a","b"] and checkedId 1, "b" is sent
 * through setLoopingVideo; a null id list sends nothing and only closes the dialog.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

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
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLoopingVideo(ids.get(checkedId), new LoopingVideoResultCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
