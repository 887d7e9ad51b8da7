/*
 * Confirms the time-watermark radio dialog. It turns the chosen index into a device id, sends it
 * with setWatermark, and passes it to WatermarkCallback, which writes DeviceKit.watermark once the
 * device succeeds.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class TimestampListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public TimestampListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> watermarks = activity.getIds("timestamp");
        if (watermarks != null) {
            activity.preCallAPI();
            // The id is resolved once so the value sent and the value later stored are the same.
            final String newWatermark = watermarks.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setWatermark(
                    newWatermark,
                    new WatermarkCallback(this, newWatermark)
            );
        }
        // Dismissed whether or not a request went out.
        dialog.dismiss();
    }
}
