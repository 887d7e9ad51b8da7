package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class CrossLinesListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public CrossLinesListener(SettingsActivity settingsactivity) {
        settingsactivity.super();
        activity = settingsactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        dialoginterface.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialoginterface, int i) {
        List list = activity.getIds("cross_lines");
        // Without an id list nothing is sent, but the dialog still closes.
        if (list != null) {
            activity.preCallAPI();
            // The dialog index picks the id, so ids and display texts for "cross_lines" must share
            // the same order.
            String s = (String)list.get(i);
            SettingsActivity.proxyOf(activity).setCrossLine(s, new CrossLinesCallback(this, s));
        }
        dialoginterface.dismiss();
    }
}
