/*
 * Confirms the low_fps_rec_time dialog. The picked position selects the id to send, and the proxy
 * call starts only when the ids list exists.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LowFpsRecTimeListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public LowFpsRecTimeListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("low_fps_rec_time");

        if (ids != null) {
            activity.preCallAPI();
            // which indexes ids directly, so the dialog rows must follow id order.
            SettingsActivity.getSettingProxy(activity).setLowFpsRecTime(ids.get(which), new LowFpsRecTimeSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
