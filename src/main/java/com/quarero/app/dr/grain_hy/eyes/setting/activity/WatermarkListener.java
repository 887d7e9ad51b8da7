/*
 * Confirms the time watermark dialog under the "osd_on" key. The id at the picked row is sent
 * through the proxy.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WatermarkListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public WatermarkListener(final SettingsActivity activity) {
        // The inner-class superclass needs the activity as its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int which) {
        List<String> ids = activity.getIds("osd_on");

        if (ids != null) {
            activity.preCallAPI();
            final String value = ids.get(which);
            SettingsActivity.getSettingProxy(activity).setWatermark(value, new WatermarkSettingCallback(this, value));
        }

        dialog.dismiss();
    }
}
