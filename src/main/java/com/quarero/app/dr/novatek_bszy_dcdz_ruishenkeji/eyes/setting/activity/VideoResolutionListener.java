package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoResolutionListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public VideoResolutionListener(SettingsActivity settingsactivity) {
        settingsactivity.super();
        activity = settingsactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        dialoginterface.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialoginterface, int i) {
        // The dialog index selects from this id list, so getIds and getTexts for
        // "video_resolution" must list options in the same order.
        List list = activity.getIds("video_resolution");
        if (list != null) {
            activity.preCallAPI();
            SettingsActivity.proxyOf(activity).setVideoRes((String) list.get(i), new VideoResolutionCallback(
                    this, true, true, list, i));
        }
        // The dialog closes even when there is no id list and no request is sent.
        dialoginterface.dismiss();
    }
}
