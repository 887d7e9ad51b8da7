/*
 * Confirms the looping-video dialog: the picked row selects a "looping_video" id, and that id is
 * sent with a callback holding both the list and the index.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, final int which) {
        final List<String> ids = activity.getIds("looping_video");

        if (ids != null) {
            activity.preCallAPI();
            // ids.get(which) is evaluated before the callback is built, so a bad index fails
            // before any request.
            SettingsActivity.getSettingProxy(activity).setLoopingVideo(ids.get(which), new LoopingVideoSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
