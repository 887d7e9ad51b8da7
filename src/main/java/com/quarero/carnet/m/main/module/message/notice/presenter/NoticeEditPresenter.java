/*
 * Contract a notice editor's presenter implements.
 */
package com.quarero.carnet.m.main.module.message.notice.presenter;

/**
 * The notice editor: loading the notices, and deleting some ("3,7": their ids joined by commas).
 */
public interface NoticeEditPresenter {
    void loadNotices();

    /**
     * A list of ids in one string, for example "3,7".
     */
    void deleteNotices(String ids);
}
