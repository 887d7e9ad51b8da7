/*
 * Handles OK in the loop-recording radio dialog. The chosen position indexes the looping_video id
 * list, and that value is sent with setLoopingVideo. LoopingVideoCallback caches the value after
 * the device accepts it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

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
        List<String> ids = activity.getIds("looping_video");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLoopingVideo(ids.get(checkedId), new LoopingVideoCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
