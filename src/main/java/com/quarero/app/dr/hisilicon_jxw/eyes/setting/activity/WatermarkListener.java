/*
 * Sends the watermark choice with setTimeWatermark. Unlike most listeners, it resolves the id up
 * front and hands the string itself to WatermarkResultCallback instead of the list and index.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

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
            final String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setTimeWatermark(value, new WatermarkResultCallback(this, value));
        }
        dialog.dismiss();
    }
}
