/*
 * Confirms the looping-video radio dialog: the checked index is mapped through the looping_video
 * id list and sent through the setting proxy, with a LoopingVideoCallback given that list and
 * index. Without a list, the dialog simply closes.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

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
            activity.getSettingProxy(activity).setLoopingVideo(ids.get(checkedId), new LoopingVideoCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
