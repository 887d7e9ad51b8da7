/*
 * Resolves the confirmed position to a watermark id and sends it with setTimeWatermark; like
 * AntiFlickerListener, it hands only that id string to its save callback. The dialog closes even
 * when no id list exists.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WatermarkListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public WatermarkListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("watermark");
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setTimeWatermark(value, new WatermarkSaveCallback(this, value));
        }

        dialog.dismiss();
    }
}
