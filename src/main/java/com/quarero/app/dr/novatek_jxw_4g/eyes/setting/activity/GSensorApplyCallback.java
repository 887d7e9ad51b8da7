/*
 * Writes the confirmed vibration sensor id to DeviceKit.gSensor when the device accepts it; this
 * class writes nothing on failure.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;

import java.util.List;

public class GSensorApplyCallback extends SettingsActivity.SettingCallback {

    private final GSensorListener listener;
    private final List ids;
    private final int checkedId;

    public GSensorApplyCallback(GSensorListener listener, List ids, int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void onApplied() {
        // checkedId is the same position the listener sent, so this stores exactly the id that
        // went to the device.
        DeviceKit.gSensor = (String) ids.get(checkedId);
    }
}
