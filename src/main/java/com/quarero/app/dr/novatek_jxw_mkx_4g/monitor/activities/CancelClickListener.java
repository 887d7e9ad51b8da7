/*
 * Negative-button handler for the task-conflict dialog built in TaskStatusListener: pressing it
 * only dismisses the dialog, so the waiting action never runs.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{

    private final TaskStatusListener taskListener;

    public CancelClickListener(final TaskStatusListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
