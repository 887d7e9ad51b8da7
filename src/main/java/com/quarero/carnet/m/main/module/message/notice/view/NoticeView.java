/*
 * Gets the complete list after every load, including the reload that follows a deletion.
 */
package com.quarero.carnet.m.main.module.message.notice.view;

import com.quarero.carnet.m.main.module.message.notice.model.NoticeItem;

import java.util.List;

/**
 * A screen that lists the notices the presenter loads.
 */
public interface NoticeView {
    void onNoticesLoaded(List<NoticeItem> notices);
}
