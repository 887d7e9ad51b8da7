/*
 * Handles the cancel button of the unlock progress dialog. It flags the fragment as cancelled,
 * clears and cancels the task, and shows a cancelling message.
 */
package com.quarero.app.common.dr.medialist.fragment;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.medialist.dao.Cancelable;

class UnlockCancelClickListener implements DialogInterface.OnClickListener {

    final UnlockFilesListener listener;
    final Cancelable cancelable;

    UnlockCancelClickListener(UnlockFilesListener listener, Cancelable cancelable) {
        this.listener = listener;
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int witch) {
        listener.fragment.cancelled = true;
        // Clearing currentTask keeps onDestroy from cancelling the task again.
        listener.fragment.currentTask = null;
        cancelable.cancel();
        listener.messageView.setText("正在取消...");
    }
}
