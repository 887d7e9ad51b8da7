package com.quarero.app.vt.phone.data;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * @description: 联系人变化
 */
public class ContactsObserver extends ContentObserver {
    private Handler handler;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on and to notify.
     */
    public ContactsObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Message 2 differs from CallLogObserver's 1, so one handler can tell contact changes from
        // call log changes.
        handler.sendEmptyMessage(2);
    }
}
