/*
 * Confirms the watermark radio dialog. The checked position selects an id from the "timestamp"
 * list, the key this setting uses throughout, and setWatermark receives that id with a callback
 * that records it on success.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WatermarkListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public WatermarkListener(SettingsActivity activity) {
        // RadioGroupListener is an inner class, so the activity is its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("timestamp");
        if (ids != null) {
            activity.preCallAPI();
            String value = (String)ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setWatermark(value, new WatermarkCallback(this, value));
        }

        dialog.dismiss();
    }
}
