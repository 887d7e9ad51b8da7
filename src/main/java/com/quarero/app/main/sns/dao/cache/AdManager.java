/*
 * Fetches advertisement entries for an area and turns each one into a TopicItem flagged as an ad
 * so it can sit in a topic list, reporting the outcome through TopicListResponseListener. It also
 * holds adTopicList, a shared in-memory list that copyIfEmpty seeds into another list. No method
 * here writes adTopicList; getAdTopicList only passes its results to the listener.
 */
package com.quarero.app.main.sns.dao.cache;

import android.util.Log;

import com.quarero.app.main.sns.dao.api.ApiCallback;
import com.quarero.app.main.sns.dao.api.ApiManager;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.entity.TopicItem;

import java.util.LinkedList;

/**
 * The lazy singleton has no synchronization, so getInstance should be called from one thread.
 */
public class AdManager {
    private static AdManager instance = null;
    /**
     * Public and mutable. copyIfEmpty reads it in insertion order.
     */
    public LinkedList<TopicItem> adTopicList = new LinkedList<TopicItem>();

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Returns at once. The listener hears the outcome later from the ApiManager callback, and may
     * be null.
     */
    public void getAdTopicList(String areaId, final TopicListResponseListener listener) {
        ApiManager.getInstance().getAdInformationList(areaId, new ApiCallback<Response.GetAdInformationList>() {
            @Override
            public void onSuccess(Response.GetAdInformationList rsp, boolean hasMore) {
                Log.d("TopicCacheManager", "getAdTopicList onSuccess: " + rsp.list);
                // An empty but non-null list counts as success, with totalSize 0 and an empty
                // adTopics.
                if (rsp.list != null) {
                    // totalSize equals the number of ads converted into adTopics.
                    int totalSize = rsp.list.size();
                    LinkedList<TopicItem> adTopics = new LinkedList<TopicItem>();
                    for (Response.AdInformation item : rsp.list) {
                        TopicItem topic = new TopicItem();
                        // Each ad becomes a TopicItem flagged isAD, with only the ad fields set.
                        topic.isAD = true;
                        topic.adId = item.id;
                        topic.adUrl = item.linkUrl;
                        topic.adPicUrl = item.pictureUrl;
                        topic.adTitle = item.title;
                        topic.adLinkType = item.linkType;
                        adTopics.add(topic);
                    }
                    if (listener != null) {
                        listener.onSuccess(totalSize, adTopics);
                    }
                } else {
                    if (listener != null) {
                        // A null list is reported to the listener as a failure with code "-1".
                        listener.onFailure("-1", "return AdList error");
                    }
                }
            }

            @Override
            public void onFailed(Response rsp) {
                // rsp is dereferenced without a null check.
                Log.d("TopicCacheManager", "getAdTopicList onFailed errCode:"
                        + rsp.returnErrCode + " errMsg:" + rsp.returnErrMsg);
                // With a null listener, results and errors are silently dropped.
                if (listener != null) {
                    listener.onFailure(rsp.returnErrCode, rsp.returnErrMsg);
                }
            }
        });
    }

    /**
     * Copies the cached topics only into an empty list and leaves a non-empty list untouched. The
     * items are shared with the cache, not duplicated.
     */
    public void copyIfEmpty(LinkedList<TopicItem> topicList) {
        // For example, an empty list receives all three cached ads in order, while a list already
        // holding one topic receives none.
        if (topicList.size() == 0) {
            for (TopicItem item : adTopicList) {
                topicList.add(item);
            }
        }
    }
}
