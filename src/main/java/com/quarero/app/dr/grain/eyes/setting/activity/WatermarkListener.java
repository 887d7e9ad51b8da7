/*
 * Handles OK in the time-watermark radio dialog. The chosen position indexes the osd_on id list,
 * and that value is sent with setWatermark. WatermarkCallback caches the value once the device
 * accepts it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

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
        List<String> ids = activity.getIds("osd_on");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setWatermark(value, new WatermarkCallback(this, value));
        }
        dialog.dismiss();
    }
}
