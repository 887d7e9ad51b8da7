/*
 * Applies the TV-system choice. The checked index of the radio dialog selects an id from the "tv"
 * list, and the proxy's setTVSystem sends it. Success stores the id as the cached tVmode.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class TvListener extends SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    TvListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        // The same index that selected the displayed text selects the id here.
        final List<String> ids = activity.getIds("tv");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setTVSystem(ids.get(checkedId),
                    activity.new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // tVmode is the field that onRefresh maps back to the TV row's text.
                            DeviceKit.settings.cameraMenu.tVmode =
                                    ids.get(checkedId);
                        }
                    });
        }
        dialog.dismiss();
    }
}
