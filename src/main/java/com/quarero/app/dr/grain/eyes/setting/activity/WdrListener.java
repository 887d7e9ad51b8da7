/*
 * Handles OK in the WDR radio dialog. The chosen position indexes the wdr id list, and that value
 * is sent with setWDR. WdrCallback caches the value after the device accepts it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WdrListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;
    public WdrListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("wdr");
        // A null id list sends nothing; the dialog is still dismissed.
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setWDR(value, new WdrCallback(this, value));
        }
        dialog.dismiss();
    }
}
