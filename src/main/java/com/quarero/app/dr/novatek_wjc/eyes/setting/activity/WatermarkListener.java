/*
 * Confirms the time-watermark radio dialog: the checked position indexes the "timestamp" id list,
 * which must follow the order of the listed texts, and after preCallAPI the id goes to
 * SettingProxy.setWatermark with a WatermarkCallback. Without ids nothing is sent; the dialog
 * closes either way.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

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
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("timestamp");
        if (ids != null) {
            activity.preCallAPI();
            final String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setWatermark(value, new WatermarkCallback(this, value));
        }
        dialog.dismiss();
    }
}
