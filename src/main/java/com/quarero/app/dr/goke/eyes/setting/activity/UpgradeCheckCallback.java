/*
 * Once an upside-down request succeeds, stores the sent value in
 * DeviceKit.imageResponse.Image_mirror, the field onRefresh reads for that label.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import com.quarero.app.dr.goke.device.DeviceKit;

public class UpgradeCheckCallback extends SettingsActivity.SettingCallback {

    public final String value;
    public final UpgradeCheckListener listener;

    public UpgradeCheckCallback(UpgradeCheckListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.imageResponse.Image_mirror = value;
    }

}
