package com.quarero.app.main.sns.dao.cache;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.quarero.app.main.sns.dao.api.ApiCallback;
import com.quarero.app.main.sns.dao.api.ApiManager;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.entity.TopicItem;

import java.util.LinkedList;

/**
 * The lazy singleton has no synchronization, so getInstance should be called from one thread.
 */
public class TopicCacheManager {
    private static TopicCacheManager instance = null;
    public LinkedList<TopicItem> topics = new LinkedList<TopicItem>();

    public static TopicCacheManager getInstance() {
        if (instance == null) {
            instance = new TopicCacheManager();
        }
        return instance;
    }

    public void loadAdTopics(String areaId, final TopicListListener listener) {
        ApiManager.getInstance().getAdInformationList(areaId, new ApiCallback<Response.GetAdInformationList>() {
            @Override
            public void onSuccess(Response.GetAdInformationList rsp, boolean hasMore) {
                Log.d("TopicCacheManager", "getAdTopicList onSuccess: " + rsp.list);
                if (rsp.list != null) {
                    // totalSize equals the number of ads converted into LL.
                    int totalSize = rsp.list.size();
                    LinkedList<TopicItem> LL = new LinkedList<TopicItem>();
                    for (Response.AdInformation item : rsp.list) {
                        TopicItem topic = new TopicItem();
                        // Each ad becomes a TopicItem flagged isAD, with only the ad fields set.
                        topic.isAD = true;
                        topic.adId = item.id;
                        topic.adUrl = item.linkUrl;
                        topic.adPicUrl = item.pictureUrl;
                        topic.adTitle = item.title;
                        topic.adLinkType = item.linkType;
                        LL.add(topic);
                    }
                    if (listener != null) {
                        listener.onTopicsLoaded(totalSize, LL);
                    }
                } else {
                    if (listener != null) {
                        // A null list is reported to the listener as a failure with code "-1".
                        listener.onFailed("-1", "return AdList error");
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
                    listener.onFailed(rsp.returnErrCode, rsp.returnErrMsg);
                }
            }
        });
    }

    /**
     * Copies the cached topics only into an empty list and leaves a non-empty list untouched. The
     * items are shared with the cache, not duplicated.
     */
    public void fillFromCache(LinkedList<TopicItem> topicList) {
        if (topicList.size() == 0) {
            for (TopicItem item : topics) {
                topicList.add(item);
            }
        }
    }

    /**
     * 加载图片，见 TopicCacheManager2.displayImage
     */
    public void displayImageView(Context context, ImageView imageView, String url) {
        TopicCacheManager2.getInstance().displayImage(context, imageView, url);
    }

    public void displayImageView(Context context, ImageView imageView, String url, int placeholder) {
        TopicCacheManager2.getInstance().displayImageWithPlaceholder(context, imageView, url, placeholder);
    }

    public boolean getTopicPraiseUpdate(long topicId) {
        return TopicCacheManager2.getInstance().isPraiseUpdated(topicId);
    }

    public TopicItem transformTopic(Response.Topic topic) {
        return TopicCacheManager2.getInstance().toTopicItem(topic);
    }
}
