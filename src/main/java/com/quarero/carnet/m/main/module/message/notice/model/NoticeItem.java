/*
 * Gson-style bean for one notice row; the adapters show title and date.
 */
package com.quarero.carnet.m.main.module.message.notice.model;

/**
 * A notice of the message center: one of the messages the heartbeat pulled, with whether it was
 * read (readState 1) or not (0).
 */
public class NoticeItem {
    public int id;
    public String title;
    public String content;
    public String url;
    public String date;
    /**
     * 1 read, 0 unread.
     */
    public int readState;
}
