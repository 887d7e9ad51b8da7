/*
 * Downloads one notice picture on its own thread through MainHelper.fetchPictureCached and stores
 * the local path, or null, in picCache. Then, holding the shared response's lock, it marks the
 * notice fetched, and the thread that completes the set hands the list to NoticeCallback for
 * saving.
 */
package com.quarero.carnet.m.main.app.main;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.app.main.api.response.NoticeResponse;

/**
 * Thread class to fetch the notice picture.
 */
public class NoticePictureThread extends Thread {
    private final NoticeCallback callback;
    private final NoticeResponse.NoticeDto noticeDto;
    private final String folder;
    private final NoticeResponse response;

    public NoticePictureThread(final NoticeCallback callback, final NoticeResponse.NoticeDto noticeDto, final String folder, final NoticeResponse response) {
        this.callback = callback;
        this.noticeDto = noticeDto;
        this.folder = folder;
        this.response = response;
    }

    @Override
    public void run() {
        LogUtils.d("MainHelper", "Downloading notice picture:" + noticeDto.picUrl);

        final long startTime = System.currentTimeMillis();

        LogUtils.d("MainHelper", "Begin fetchPic:" + noticeDto.picUrl + ", time:" + System.currentTimeMillis());

        // Grab the picture.
        noticeDto.picCache = MainHelper.fetchPictureCached(callback.helper, noticeDto.picUrl, folder);
        LogUtils.d("MainHelper", "End fetchPic:" + noticeDto.picUrl + ", cost time:"
                + (System.currentTimeMillis() - startTime));

        // Locking the shared response makes setting the flag and checking all flags one step
        // across threads, so only the last thread to finish saves the list.
        synchronized (response) {
            noticeDto.fetched = true;
            if (NoticeCallback.isAllFetched(callback, response.list)) {
                NoticeCallback.saveNoticeList(callback, response.list);
            }
        }
    }

}
