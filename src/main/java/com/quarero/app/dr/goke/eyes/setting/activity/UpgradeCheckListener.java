/*
 * Confirms the upside-down radio dialog. It maps the chosen position through the "upsidedown" ids,
 * calls preCallAPI, and passes the current DeviceKit.imageResponse together with the chosen id to
 * setUpsidedDown. The callback writes the id into that same response object on success. A null ids
 * list only dismisses the dialog.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.goke.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class UpgradeCheckListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;


    public UpgradeCheckListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List ids = activity.getIds("upsidedown");
        if (ids != null) {
            activity.preCallAPI();
            String value = (String) ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setUpsidedDown(DeviceKit.imageResponse, value, new UpgradeCheckCallback(this, value));
        }
        dialog.dismiss();
    }
}
