/*
 * Confirming the video resolution dialog sends the id at the checked position of the movie_size
 * list via setVideoRes. VideoResApplyCallback saves the id on success; cancel only dismisses the
 * dialog.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoResListener extends SettingsBaseActivity.RadioGroupListener {

    final SettingsActivity activity;

    public VideoResListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("movie_size");
        if (ids != null) {
            activity.preCallAPI();
            // For example, choosing the first entry gives checkedId 0 and sends ids.get(0).
            SettingsActivity.getProxyOf(activity).setVideoRes(ids.get(checkedId), new VideoResApplyCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
