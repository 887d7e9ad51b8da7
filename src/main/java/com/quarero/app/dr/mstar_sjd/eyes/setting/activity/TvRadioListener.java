/*
 * Sends the confirmed TV-system choice with setTVSystem; the id is ids.get(checkedId) from
 * getIds("tv"), and TvSetCallback gets the same list and index to cache it afterwards.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class TvRadioListener extends SettingsBaseActivity.RadioGroupListener {
    final SettingsActivity activity;

    TvRadioListener(SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("tv");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setTVSystem(ids.get(checkedId), new TvSetCallback(this, ids, checkedId));
        }
        dialog.dismiss();
    }
}
