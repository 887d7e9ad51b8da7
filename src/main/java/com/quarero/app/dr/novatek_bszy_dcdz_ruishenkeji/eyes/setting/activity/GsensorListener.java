package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class GsensorListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public GsensorListener(SettingsActivity settingsactivity) {
        settingsactivity.super();
        activity = settingsactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        dialoginterface.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialoginterface, int i) {
        // The dialog index selects from this list, so ids and texts for "gsensor" must share the
        // same order.
        List list = activity.getIds("gsensor");
        if (list != null) {
            activity.preCallAPI();
            SettingsActivity.proxyOf(activity).setGSensor((String) list.get(i), new GsensorCallback(
                    this, list, i));
        }
        // Closes whether or not a request was sent.
        dialoginterface.dismiss();
    }
}
