/*
 * Sends the id for the confirmed lapse-record position through SettingProxy, with
 * LapseRecordSaveCallback recording it on success. The position indexes the "lapse_record" id
 * list, which must line up with the texts that showLapseRecordDialog offered.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class LapseRecordListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public LapseRecordListener(final SettingsActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, final int checkedId) {
        List<String> ids = activity.getIds("lapse_record");
        if (ids != null) {
            activity.preCallAPI();
            SettingsActivity.getSettingProxy(activity).setLapseRecord(ids.get(checkedId), new LapseRecordSaveCallback(this, ids, checkedId));
        }

        dialog.dismiss();
    }
}
