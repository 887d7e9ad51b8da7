/*
 * Handles the cancel button of the delete progress dialog: it marks the owning activity's delete
 * as cancelled, asks the running delete to stop through its Cancelable, and changes the dialog
 * text to a cancelling message.
 */
package com.quarero.app.common.dr.medialist;

import android.content.DialogInterface;

import com.quarero.lib.dr.res.medialist.dao.Cancelable;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteFilesListener listener;
    final Cancelable cancelable;

    DeleteCancelListener(DeleteFilesListener listener, Cancelable cancelable){
        this.listener = listener;
        this.cancelable = cancelable;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.deleteCancelled = true;
        cancelable.cancel();
        listener.statusText.setText("正在取消...");
    }
}
