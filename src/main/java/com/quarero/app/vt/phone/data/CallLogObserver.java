package com.quarero.app.vt.phone.data;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Notifies the handler with message 1 when the call log changes.
 */
public class CallLogObserver extends ContentObserver {
    private Handler handler;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on and to notify.
     */
    public CallLogObserver(Handler handler) {
        // Passing the handler to super makes onChange run on that handler's thread.
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Message 1 is what RecentCallFragment's handler treats as a reload.
        handler.sendEmptyMessage(1);
    }
}
