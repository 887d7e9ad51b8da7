/*
 * Confirms the flip radio dialog. The chosen position picks an id from getIds("flip"), and that id
 * goes through the activity's SettingProxy with a FlipCallback.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class FlipListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    FlipListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    public void onConfirm(final DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity.getIds("flip");
        // With no id list, neither preCallAPI nor a request happens, but the dialog is still
        // dismissed below.
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity)
                    .setFlip(ids.get(checkedId), new FlipCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
