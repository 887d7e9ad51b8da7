/*
 * Builds the notice list for a NoticeView from MessageStore and sends read and delete actions back
 * to that store. A load maps every message not marked "INACTIVE" to a NoticeItem and hands the
 * whole list to the view in one call.
 */
package com.quarero.carnet.m.main.module.message.notice.presenter;

import android.content.Context;

import com.quarero.carnet.m.main.library.message.MessageStore;
import com.quarero.carnet.m.main.library.message.bean.MessageInfo;
import com.quarero.carnet.m.main.module.message.notice.model.NoticeItem;
import com.quarero.carnet.m.main.module.message.notice.view.NoticeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices are the active messages kept in the MessageStore, newest first; deleting one removes
 * it from the store, and each change loads the list again.
 */
public class NoticePresenterImpl implements NoticePresenter, NoticeEditPresenter {
    private final MessageStore store;
    private final NoticeView view;

    public NoticePresenterImpl(Context context, NoticeView view) {
        this.store = new MessageStore(context);
        this.view = view;
    }

    @Override
    public void loadNotices() {
        List<NoticeItem> notices = new ArrayList<>();
        for (MessageInfo message : store.getMessages()) {
            if ("INACTIVE".equals(message.status)) {
                continue;
            }
            NoticeItem notice = new NoticeItem();
            notice.id = message.id;
            notice.title = message.title;
            notice.content = message.content;
            notice.url = message.accessUrl;
            notice.date = message.updatedTime;
            // Read state is not part of the message itself, so the store is asked for each id.
            notice.readState = store.isRead(message.id) ? 1 : 0;
            notices.add(notice);
        }
        view.onNoticesLoaded(notices);
    }

    @Override
    public void updateReadState(int id, int readState) {
        // Any value but 1, such as 0 or 2, marks the message unread.
        store.setRead(id, readState == 1);
    }

    @Override
    public void deleteNotices(String ids) {
        // Each comma-separated part is trimmed and parsed, so "4, 7" deletes 4, then 7. An empty
        // or non-numeric part throws NumberFormatException, which leaves earlier deletions done
        // and skips the reload.
        for (String id : ids.split(",")) {
            store.deleteMessage(Integer.parseInt(id.trim()));
        }
        loadNotices();
    }
}
