/*
 * Keeps one process-wide list of the user's followed topics and a Forum1DataBean tagged
 * ForumAdType.topicMy that is built around it. getRecommendTopicList calls ApiManager.myTopicList
 * and, when records come back, swaps them into the list in place. The listener receives the shared
 * forumData from onStop, whatever the outcome.
 */
package com.quarero.app.main.sns2.api;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.ForumAdType;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.response.TopicListResponse;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.util.ArrayList;
import java.util.List;

public class TopicsMyManager {

    private static final String LOG_TAG = "AdManager";
    private static TopicsMyManager instance;
    /**
     * Assigned once and handed to forumData in the constructor; each successful load replaces its
     * contents but not the list object.
     */
    private List<TopicInfoBean> topicInfoBeans = new ArrayList<>();
    private Forum1DataBean forumData = new Forum1DataBean();

    public static List getTopicInfoBeans(TopicsMyManager adManager) {
        return adManager.topicInfoBeans;
    }

    public static Forum1DataBean getForumData(TopicsMyManager adManager) {
        return adManager.forumData;
    }


    /**
     * Tags the bean topicMy and attaches the list, so every caller of getForumData receives this
     * same instance.
     */
    private TopicsMyManager() {
        forumData.setForumAdType(ForumAdType.topicMy);
        forumData.setTopicInfoBeans(topicInfoBeans);
    }


    public static TopicsMyManager getInstance() {
        if (instance == null) {
            instance = new TopicsMyManager();
        }
        return instance;
    }

    public interface AdLoadListener {
        void onAdLoadComplete(Forum1DataBean forum1DataBean);
    }


    public void getRecommendTopicList(final AdLoadListener listener) {
        ApiCallback<TopicListResponse> callback = new ApiCallback<TopicListResponse>(ContextForever.get()) {
            @Override
            public void onSuccess(TopicListResponse response) {
                // When record is null the topics from the last successful load stay, so the list
                // is only emptied by a response whose record is an empty list.
                if (response.record != null) {
                    getTopicInfoBeans(TopicsMyManager.this).clear();
                    getTopicInfoBeans(TopicsMyManager.this).addAll(response.record);

                }
                LogUtils.d(LOG_TAG, "loadVipInfo OK:" + response);
            }

            @Override
            public void onFailed(Response response) {
                LogUtils.d(LOG_TAG, "loadVipInfo Failed:" + response);
            }

            // The listener fires after super.onStop on both paths, so a failed load still hands
            // back forumData with its earlier contents.
            @Override
            public void onStop() {
                super.onStop();
                listener.onAdLoadComplete(getForumData(TopicsMyManager.this));
            }
        };

        ApiManager.getInstance().myTopicList(callback);

    }

}
