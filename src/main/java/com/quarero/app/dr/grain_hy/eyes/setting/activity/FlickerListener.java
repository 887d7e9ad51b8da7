/*
 * Confirms the flicker dialog using the "flicker_frequency" key. The picked position selects the
 * id that is sent to the device.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class FlickerListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public FlickerListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("flicker_frequency");

        if (ids != null) {
            activity.preCallAPI();
            // which is a dialog row index used directly on ids, so labels and ids must share
            // order.
            SettingsActivity.getSettingProxy(activity).setFlickerFrequency(ids.get(which), new FlickerSettingCallback(this, ids, which));
        }

        dialog.dismiss();
    }
}
