/*
 * Handles the sound-indicator radio dialog: confirming converts the selected position into a
 * device id and sends it through the proxy, with a SoundIndicatorCallback updating DeviceKit on
 * success.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class SoundIndicatorListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public SoundIndicatorListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        dialog.dismiss();

    }

    @Override
    public void onConfirm(final DialogInterface dialog, final int which) {
        // which indexes this id list at the position the user picked among the texts, so the two
        // lists must share one order.
        List<String> ids = activity.getIds("sound_indicator");
        if (ids != null) {
            // Matched by afterCallAPI in the callback.
            activity.preCallAPI();
            SettingsActivity.getProxy(activity).setSoundIndicator(ids.get(which),
                new SoundIndicatorCallback(this, ids, which));
        }
        // Closes the dialog whether or not a request went out.
        dialog.dismiss();
    }
}
