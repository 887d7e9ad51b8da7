/*
 * Contract the notice list's presenter implements.
 */
package com.quarero.carnet.m.main.module.message.notice.presenter;

/**
 * The notice list: loading it, and marking a notice read.
 */
public interface NoticePresenter {
    void loadNotices();

    /**
     * Takes 1 for read and 0 for unread, as NoticeItem does.
     */
    void updateReadState(int id, int readState);
}
