package com.quarero.carnet.m.main.app.main.rename;

import com.quarero.carnet.m.main.app.main.api.response.NoticeResponse;

import java.util.List;

/**
 * @Description: 公告数据缓存
 */
public class NoticeCache {
    /**
     * Null means never set. An empty list still counts as having notices.
     */
    private static List<NoticeResponse.NoticeDto> notices;

    public static synchronized void setNotices(List<NoticeResponse.NoticeDto> noticeList) {
        notices = noticeList;
    }

    public static synchronized List<NoticeResponse.NoticeDto> getNotices() {
        return notices;
    }

    public static synchronized boolean hasNotices() {
        return notices != null;
    }
}
