package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class WdrListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public WdrListener(SettingsActivity settingsactivity) {
        settingsactivity.super();
        activity = settingsactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        dialoginterface.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialoginterface, int i) {
        // The dialog index selects from this list, so ids and texts for "wdr" must share the same
        // order.
        List list = activity.getIds("wdr");
        if (list != null) {
            activity.preCallAPI();
            String s = (String)list.get(i);
            SettingsActivity.proxyOf(activity).setWdr(s, new WdrCallback(this, s));
        }
        // Closes whether or not a request was sent.
        dialoginterface.dismiss();
    }
}
