/*
 * On confirm of the language dialog, looks up the id list under language_setting and sends the
 * checked id with setLanguage. LanguageApplyCallback stores the id; cancel just closes the dialog.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LanguageListener extends SettingsBaseActivity.RadioGroupListener {

    final SettingsActivity activity;

    public LanguageListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        List<String> ids = activity.getIds("language_setting");
        if (ids != null) {
            activity.preCallAPI();
            // Example: with three ids and the second entry checked, checkedId is 1 and ids.get(1)
            // is sent.
            SettingsActivity.getProxyOf(activity).setLanguage(ids.get(checkedId), new LanguageApplyCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
