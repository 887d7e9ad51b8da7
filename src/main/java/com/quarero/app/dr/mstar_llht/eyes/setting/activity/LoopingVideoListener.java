/*
 * Sends the loop length choice from the settings radio dialog: the chosen index picks an id from
 * the LoopingVideo list, the activity's proxy sends it, and LoopingVideoCallback caches it on
 * success.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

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
        List<String> ids = activity.getIds("LoopingVideo");
        if (ids != null) {
            // preCallAPI opens the busy state that the callback's afterCallAPI closes on either
            // outcome.
            activity.preCallAPI();
            activity.mSettingProxy.setLoopingVideo(ids.get(checkedId),
                    new LoopingVideoCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
