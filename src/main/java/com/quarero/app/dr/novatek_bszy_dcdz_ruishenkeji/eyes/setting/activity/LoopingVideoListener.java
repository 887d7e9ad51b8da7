/*
 * Turns a confirmed looping-video dialog choice into a device request. The checked index selects a
 * value from the "looping_video" id list, and both the list and the index are also handed to
 * LoopingVideoCallback.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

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
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        // The index comes from the dialog rows built by getTexts but is applied to this id list,
        // so both lists must be in the same order.
        List ids = activity.getIds("looping_video");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.proxyOf(activity).setLoopingVideo((String) ids.get(checkedId), new LoopingVideoCallback(
                    this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
