/*
 * Success handler for a sound_prompt change. It stores the id resolved by SoundPromptListener in
 * DeviceKit.soundPrompt just before the refresh shows it.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import com.quarero.app.dr.novatek_wh.device.DeviceKit;

public class SoundPromptCallback extends SettingsActivity.ResultCallback {

    public final SoundPromptListener listener;
    public final String value;

    public SoundPromptCallback(SoundPromptListener listener, String value) {
        listener.activity.super();
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.soundPrompt = value;
    }
}
