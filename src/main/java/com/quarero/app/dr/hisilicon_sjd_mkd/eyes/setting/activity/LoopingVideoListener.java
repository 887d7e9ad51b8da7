/*
 * Confirms the looping-video radio dialog. It looks up ids under the "looping_video" key, calls
 * preCallAPI, and sends the id at the chosen position with a LoopingVideoCallback.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class LoopingVideoListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    LoopingVideoListener(SettingsActivity activity) {
        // Qualified super call ties this inner listener to the given activity.
        activity.super();
        this.activity = activity;
    }

    public void onConfirm(final DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("looping_video");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity)
                    .setLoopingVideo(ids.get(checkedId), new LoopingVideoCallback(this, ids, checkedId));
        }
         // Dismissal runs on both paths, including when no ids exist for the key.
         dialog.dismiss();
    }
}
