/*
 * Turns a confirmed choice in the date logo stamp radio dialog into a device request, passing a
 * DateLogoStampCallback that caches the same list entry once the request succeeds.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class DateLogoStampListener extends SettingsBaseActivity.RadioGroupListener {
    public final SettingsActivity activity;

    public DateLogoStampListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("DateLogoStamp");
        if (ids != null) {
            activity.preCallAPI();
            // checkedId is used as an index into ids, so it must lie within the list's bounds.
            activity.mSettingProxy.setDateLogoStamp(
                    ids.get(checkedId),
                    new DateLogoStampCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
