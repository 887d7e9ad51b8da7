/*
 * Cancels the download task without touching the progress dialog. DownloadFilesListener passes it
 * to the DisconnectReceiver it registers, and the flag it sets makes the result report a
 * cancellation.
 */
package com.quarero.app.common.dr.medialist.fragment;

import com.quarero.lib.dr.res.medialist.dao.Cancelable;

class DownloadCancelRunnable implements Runnable {

    DownloadCancelRunnable(DownloadFilesListener listener, Cancelable cancelable) {
        this.listener = listener;
        this.cancelable = cancelable;
    }

    final DownloadFilesListener listener;
    final Cancelable cancelable;

    @Override
    public void run() {
        listener.fragment.cancelled = true;
        listener.fragment.currentTask = null;
        cancelable.cancel();
    }
}
