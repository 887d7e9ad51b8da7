/*
 * Turns the confirmed choice in the G-sensor radio dialog into a device request. The position
 * picks an id from the "gsensor" list, which is sent with a GSensorCallback that holds the list
 * and the index.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

// 碰撞感应灵敏度
public class GSensorListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public GSensorListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    @Override
    public void onConfirm(final DialogInterface dialogInterface, final int checkedId) {
        final List<String> ids = this.activity.getIds("gsensor");
        // No request and no busy state without an id list; the dialog closes either way.
        if (ids != null) {
            this.activity.preCallAPI();
            SettingsActivity.getSettingProxy(this.activity).setGSensor(ids.get(checkedId), new GSensorCallback(this, ids, checkedId));
        }
        dialogInterface.dismiss();
    }
}
