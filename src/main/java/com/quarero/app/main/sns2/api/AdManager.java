/*
 * Holds a queue of ad entries fetched from the server and feeds them one at a time into pages of
 * forum data. A list screen calls getAdTopicList before building a page, then mergeADsToTopicList
 * once the page data is ready. The queue is refetched for the first page (cursor 0) or whenever it
 * has run empty.
 */
package com.quarero.app.main.sns2.api;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.response.AdInformationBean;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.ForumAdType;
import com.quarero.app.main.sns2.response.GetAdInformationListResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.util.LinkedList;
import java.util.List;

public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Created on the first getInstance call and then shared by all callers, so the queue carries
     * over between screens.
     */
    private static AdManager instance;

    /**
     * Consumed from the front by mergeADsToTopicList; e.g. after 3 ads are fetched, three merges
     * take one each and a fourth takes none.
     */
    public LinkedList<AdInformationBean> adTopicList = new LinkedList<>();

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }


    /**
     * cursor不为0且已有广告时，不拉取广告，直接完成广告加载
     * 否则拉取广告，结束后完成广告加载
     */
    public void getAdTopicList(long cursor, AdLoadListener listener) {
        // A cursor of 0 always triggers a fetch even when ads remain, so the first page starts
        // from whatever the server now returns.
        if (cursor == 0 || adTopicList.isEmpty()) {
            ApiManagerMG.getInstance().getAdInformationList(new ApiCallback<GetAdInformationListResponse>(ContextForever.get()) {
                @Override
                public void onSuccess(GetAdInformationListResponse rs) {
                    LogUtils.d(TAG , "getAdTopicList onSuccess: " + rs.list);
                    // A null list keeps the old queue, while a non-null list, even an empty one,
                    // replaces it.
                    if (rs.list != null) {
                        adTopicList.clear();
                        adTopicList.addAll(rs.list);
                    }
                }

                @Override
                public void onFailed(Response rs) {
                    LogUtils.d(TAG, "getAdTopicList onFailed errCode:" +rs.returnErrCode+" errMsg:"+rs.returnErrMsg);
                }

                @Override
                public void onStop() {
                    super.onStop();
                    // Completion is signalled from onStop, which runs after success and failure
                    // alike, so the caller continues even when no ads could be loaded.
                    listener.onAdLoadComplete();
                }
            });
        } else {
            //已经加载过直接回调
            listener.onAdLoadComplete();
        }
    }

    public void mergeADsToTopicList(List<Forum1DataBean> datas) {
        LogUtils.d("资讯条数: " + adTopicList.size());
        // Takes one ad off the queue per call and puts it at the top of the page, wrapped as a
        // Forum1DataBean marked as an ad; with an empty queue the page is left unchanged.
        AdInformationBean bean = adTopicList.pollFirst();
        if (bean != null) {
            //资讯广告
            Forum1DataBean adTopic = new Forum1DataBean();
            adTopic.setForumAdType(ForumAdType.ad);
            adTopic.setAdInformationBean(bean);
            datas.add(0, adTopic);
        }

    }

    public interface AdLoadListener {
        void onAdLoadComplete();
    }
}
