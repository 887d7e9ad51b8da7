/*
 * Positive-button handler for the task-conflict dialog: it dismisses the dialog, then has the
 * listener's activity close the running task and run the waiting action only if closing succeeds.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener{


    private final TaskStatusListener taskListener;

    public ConfirmClickListener(final TaskStatusListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        //关闭任务
        TaskStatusListener listener = this.taskListener;
        RemoteMainActivity.closeTaskForListener(listener.activity, listener.next);
    }
}
