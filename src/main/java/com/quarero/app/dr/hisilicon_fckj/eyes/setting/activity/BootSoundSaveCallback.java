/*
 * On success, reads the id at checkedId again from the captured list and writes it to
 * DeviceKit.settings.bootSound before SettingCallback's onRefresh redraws the labels; the
 * no-argument super call keeps the generic result toast on.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;

import java.util.List;

public class BootSoundSaveCallback extends SettingsActivity.SettingCallback {

    public final BootSoundListener listener;
    public final List ids;
    public final int checkedId;

    public BootSoundSaveCallback(final BootSoundListener listener, final List ids, final int checkedId) {
        listener.activity.super();
        this.listener = listener;
        this.ids = ids;
        this.checkedId = checkedId;
    }

    @Override
    public void handleSuccess() {
        DeviceKit.settings.bootSound = (String) ids.get(checkedId);
    }
}
