/*
 * Confirms the EV radio dialog: the checked position picks an id from the "ev" id list, which must
 * share the order of the shown texts, and after preCallAPI that id goes to SettingProxy.setEV with
 * an EvCallback. A null id list sends nothing, and the dialog closes either way.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class EvListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public EvListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("ev");
        if (ids != null) {
            activity.preCallAPI();
            String value = ids.get(checkedId);
            SettingsActivity.getSettingProxy(activity).setEV(value, new EvCallback(this, value));
        }
        dialog.dismiss();
    }
}
