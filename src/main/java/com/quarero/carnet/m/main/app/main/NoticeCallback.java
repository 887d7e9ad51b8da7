/*
 * Handles the notice API response. For a successful list it starts a NoticePictureThread per
 * notice to cache its picture in the app cache folder; a failed call or a null list clears
 * NoticeKit. The threads synchronize on the shared response, and the one that sees every notice
 * fetched calls saveNotices. That stores the list in NoticeKit when at least one picture was
 * cached, marks the helper's notice data ready and calls showNoticeLazy. An empty list starts no
 * thread, so nothing is saved.
 */
package com.quarero.carnet.m.main.app.main;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.response.NoticeResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.utils.NoticeKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The checkNotice Callback class.
 */
public class NoticeCallback extends ApiCallback<NoticeResponse> {

    /**
     * The helper.
     */
    final MainHelper helper;

    public NoticeCallback(final MainHelper helper) {
        this.helper = helper;
    }

    public static boolean isAllFetched(NoticeCallback callback, List<NoticeResponse.NoticeDto> list) {
        return callback.hasAllFetched(list);
    }

    public static void saveNoticeList(NoticeCallback callback, List<NoticeResponse.NoticeDto> list) {
        callback.saveNotices(list);
    }

    /**
     * Synchronized on this callback; NoticePictureThread also holds the response lock around the
     * call, so the flag check and the flag writes do not interleave.
     */
    private synchronized boolean hasAllFetched(final List<NoticeResponse.NoticeDto> done) {
        for (NoticeResponse.NoticeDto nt : done) {
            if (!nt.fetched) {
                return false;
            }
        }
        return true;
    }

    /**
     * NoticeKit receives the whole list, including notices whose picture failed, but only when at
     * least one notice has a picCache.
     */
    private void saveNotices(final List<NoticeResponse.NoticeDto> done) {
        List<NoticeResponse.NoticeDto> nLst = new ArrayList<>();
        for (NoticeResponse.NoticeDto nt : done) {
            if (!TextUtils.isEmpty(nt.picCache)) {
                nLst.add(nt);
            }
        }

        if (nLst.size() > 0) {
            NoticeKit.set(done);
            MainHelper.setNoticeDataReady(helper, true);
            MainHelper.callShowNoticeLazy(helper);
        }
    }

    @Override
    public void onFailed(Response response) {
        LogUtils.d("MainHelper", "checkNotice onFailed");
        super.onFailed(response);
    }

    @Override
    public void onSuccess(final NoticeResponse rs, boolean success) {
        LogUtils.d("MainHelper", "checkNotice onSuccess:" + rs);
        if (rs.returnSuccess) {
            if (rs.list != null) {
                final String cacheFolder = MainHelper.getActivity(helper).getCacheDir()
                        + "/";
                File fFolder = new File(cacheFolder);
                // If the folder cannot be created, no thread starts and NoticeKit keeps its
                // earlier content.
                if (!fFolder.exists()) {
                    if (!fFolder.mkdirs()) {
                        LogUtils.w("MainHelper", "Can't create notice cache folder");
                        return;
                    }
                }

                // Load each notice picture in its own thread.
                for (NoticeResponse.NoticeDto noticeDto : rs.list) {
                    Thread thread = new NoticePictureThread(this, noticeDto,
                            cacheFolder, rs);
                    thread.start();
                }
            } else {
                LogUtils.e("MainHelper", "No Notice");
                NoticeKit.set(null);
            }
        } else {
            LogUtils.e("MainHelper", "Notice API Error!");
            NoticeKit.set(null);
        }
    }

}
