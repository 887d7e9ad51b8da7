package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

/**
 * Reports a time-sync result through postToast with its own success or failure text. syncTime
 * builds it with showToast false, so the generic result toast is not added as well.
 */
public class SyncTimeCallback extends SettingsActivity.SettingCallback {

    public final SettingsActivity activity;

    public SyncTimeCallback(final SettingsActivity activity, boolean showToast) {
        activity.super(showToast);
        this.activity = activity;
    }

    @Override
    public void handleSuccess() {
        SettingsActivity.postToast(activity, "校准时间成功");
    }

    @Override
    public void handleFailure() {
        SettingsActivity.postToast(activity, "校准时间失败，稍后再试...");
    }
}
