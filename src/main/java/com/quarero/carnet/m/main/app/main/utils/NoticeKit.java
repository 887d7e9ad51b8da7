/*
 * Holds the notice list for the whole process in one static field, and separately reports notice
 * views through the pv API. set, get and hasNotice all lock on the class, so a list set on one
 * thread is seen by readers on another. The list itself is shared by reference as given, so a
 * caller that changes it afterwards changes what every reader of get sees. noticePv does not touch
 * the cache and only logs the server's answer.
 */
package com.quarero.carnet.m.main.app.main.utils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.app.main.api.response.NoticeResponse;
import com.quarero.carnet.user.UserManage;

import java.util.List;

/**
 * @Description: 公告数据缓存
 */
public class NoticeKit {
    /**
     * Null means never set. An empty list still counts as having notices.
     */
    private static List<NoticeResponse.NoticeDto> notices;

    public static synchronized void set(List<NoticeResponse.NoticeDto> noticeList) {
        notices = noticeList;
    }

    public static synchronized List<NoticeResponse.NoticeDto> get() {
        return notices;
    }

    public static synchronized boolean hasNotice() {
        return notices != null;
    }

    /**
     * pv/uv 统计 of notices, as BannerManager.bannerPv does for banners (category 2 = notice).
     */
    public static void noticePv(int[] fid, int operaCategory) {
        // The user token is read at the moment of the call. The callback only logs, so a failed
        // report is neither retried nor passed back to the caller.
        ApiManager.getInstance().pv(UserManage.getInstance().getUserToken(), 2, fid, operaCategory, new ApiCallback<Response>(null) {
            @Override
            public void onSuccess(Response rs) {
                LogUtils.d("NoticeKit", "PV/UV onSuccess: " + rs.isSuccessful());
            }

            @Override
            public void onFailed(Response rs) {
                LogUtils.d("NoticeKit", "PV/UV onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
            }
        });
    }
}
