/*
 * Confirms the watermark radio dialog: the checked index picks an id from the timestamp list, and
 * the setting proxy sends it with a WatermarkCallback. A null list skips the request.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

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
        List<String> ids = activity.getIds("timestamp");
        if (ids != null) {
            activity.preCallAPI();
            // One lookup feeds both the request and the callback, so both record the same id.
            final String value = ids.get(checkedId);
            activity.getSettingProxy(activity).setWatermark(value, new WatermarkCallback(this, value));
        }
        dialog.dismiss();
    }
}
