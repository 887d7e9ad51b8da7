/*
 * Handles confirmation of the white-balance dialog. The selected index picks an id from
 * "white_balance", SettingProxy sends it, and once the device accepts it the id is saved as the
 * cached awb value that onRefresh displays.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

class WhiteBalanceListener extends
        SettingsBaseActivity.RadioGroupListener {
    private final SettingsActivity activity;

    WhiteBalanceListener(final SettingsActivity activity) {
        // The activity becomes the enclosing instance that the inner RadioGroupListener's
        // constructor needs.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        final List<String> ids = activity
                .getIds("white_balance");
        if (ids != null) {
            activity.preCallAPI();
            activity.mSettingProxy.setWhiteBalance(
                    ids.get(checkedId),
                    activity.new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // awb is the field behind the white-balance row, so the refresh that
                            // follows shows this choice.
                            DeviceKit.settings.cameraMenu.awb =
                                    ids.get(checkedId);
                        }
                    });
        }
        dialog.dismiss();
    }
}
