/*
 * Handles the cancel button of the delete progress dialog: it flags the activity's delete as
 * cancelled, stops the running delete and shows a cancelling message in the dialog.
 */
package com.quarero.app.common.dr.medialist;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.medialist.dao.Cancelable;

/**
 * 取消正在进行的删除操作
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    private final DeleteProgressListener deleteProgressListener;
    private final Cancelable cancelable;

    public CancelClickListener(DeleteProgressListener deleteProgressListener, Cancelable cancel) {
        this.deleteProgressListener = deleteProgressListener;
        this.cancelable = cancel;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Set before cancel() so that a failure report arriving afterward is toasted as a
        // cancellation, not as a failure.
        deleteProgressListener.activity.deleteCancelled = true;
        cancelable.cancel();
        deleteProgressListener.progressText.setText("正在取消...");
    }
}
