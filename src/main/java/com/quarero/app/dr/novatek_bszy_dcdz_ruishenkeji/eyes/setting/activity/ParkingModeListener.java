package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class ParkingModeListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public ParkingModeListener(SettingsActivity settingsactivity) {
        settingsactivity.super();
        activity = settingsactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        dialoginterface.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialoginterface, int i) {
        // The dialog index selects from this list, so ids and texts for "parking_mode" must share
        // the same order.
        List list = activity.getIds("parking_mode");
        if (list != null) {
            activity.preCallAPI();
            SettingsActivity.proxyOf(activity).setParkingGuard( (String) list.get(i), new ParkingModeCallback(this, list, i));
        }
        // Closes whether or not a request was sent.
        dialoginterface.dismiss();
    }
}
