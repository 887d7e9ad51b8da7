/*
 * Confirms the looping-video radio dialog. It indexes the "looping_video" ids by the chosen
 * position, calls preCallAPI, and sends that id with setLoopingVideo, passing the list and
 * position on to the callback. A null ids list sends nothing, and the dialog is dismissed in both
 * cases.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LoopingVideoListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public LoopingVideoListener(final SettingsActivity activity) {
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
