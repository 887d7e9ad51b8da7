/*
 * Confirms the looping-video radio dialog. The checked position indexes the "looping_video" id
 * list, busy state starts, and setLoopingVideo receives that id with a callback carrying the list
 * and position.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LoopingVideoListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public LoopingVideoListener(SettingsActivity activity) {
        // RadioGroupListener is an inner class, so the activity is supplied as its enclosing
        // instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List ids = activity.getIds("looping_video");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLoopingVideo((String) ids.get(checkedId), new LoopingVideoCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
