/*
 * Cancels the unlock task without touching the dialog. UnlockFilesListener hands it to its
 * DisconnectReceiver, and the flag it sets makes a failure report a cancellation.
 */
package com.quarero.app.common.dr.medialist.fragment;

import com.quarero.lib.dr.res.medialist.dao.Cancelable;

class UnlockCancelRunnable implements Runnable {

    final UnlockFilesListener listener;
    final Cancelable cancelable;

    UnlockCancelRunnable(UnlockFilesListener listener, Cancelable cancelable) {
        this.listener = listener;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        listener.fragment.cancelled = true;
        listener.fragment.currentTask = null;
        cancelable.cancel();
    }
}
