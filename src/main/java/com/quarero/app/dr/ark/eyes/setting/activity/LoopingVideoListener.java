/*
 * Confirms the loop-recording radio dialog. It maps the chosen row to a device id from getIds,
 * marks the call as started with preCallAPI, sends the id, and lets LoopingVideoCallback store it
 * on success.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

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
        // These ids line up by position with the labels shown in the dialog.
        final List<String> loopingVideos = activity.getIds("looping_video");
        if (loopingVideos != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLoopingVideo(loopingVideos.get(checkedId),
                    new LoopingVideoCallback(this, loopingVideos, checkedId));
        }
        // The dialog always closes, whether or not a request was sent.
        dialog.dismiss();
    }
}
