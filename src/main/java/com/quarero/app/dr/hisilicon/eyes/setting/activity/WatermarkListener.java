/*
 * Reads the watermark id at the chosen index once, sends it with setTimeWatermark and gives the
 * same string to a WatermarkCallback, so the cached setting receives exactly the value the device
 * was sent.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WatermarkListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public WatermarkListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("watermark");
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setTimeWatermark(value, new WatermarkCallback(this, value));
        }
        dialog.dismiss();
    }
}
