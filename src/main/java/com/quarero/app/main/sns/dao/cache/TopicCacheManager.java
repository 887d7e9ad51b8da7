/*
 * Forwards topic list loading, image display, praise-state lookup and topic conversion to the
 * TopicCacheManager2 singleton, adding no logic of its own. The three list fields refer to the
 * list objects TopicCacheManager2 exposed when this instance was built, so both classes work on
 * the same lists.
 */
package com.quarero.app.main.sns.dao.cache;

import android.content.Context;
import android.widget.ImageView;

import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.entity.TopicItem;

import java.util.LinkedList;

/**
 * The topic lists, images and praise states under the names the later screens use; they are
 * those of TopicCacheManager2.
 */
public class TopicCacheManager {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static TopicCacheManager instance = null;

    /** Shared by every video player of the lists: sound on, and play on mobile data once allowed. */
    public static boolean isAllowOpenVideoVoice = false;
    public static boolean isAllowPlayInMobileNetWork = false;

    /**
     * Java assigns the reference, so this is the same list object, not a copy; changes made
     * through either class show in both.
     */
    public LinkedList<TopicItem> hotTopicList = TopicCacheManager2.getInstance().hotTopics;
    public LinkedList<TopicItem> newTopicList = TopicCacheManager2.getInstance().newTopics;
    public LinkedList<TopicItem> officialTopicList = TopicCacheManager2.getInstance().officialTopics;

    public static TopicCacheManager getInstance() {
        if (instance == null) {
            instance = new TopicCacheManager();
        }
        return instance;
    }

    /**
     * All arguments pass through unchanged, and results reach the listener as loadHotTopics
     * delivers them.
     */
    public void getHotTopicList(boolean isUseCache, int pageSize, long categoryId, long cursorId, TopicListResponseListener listener) {
        TopicCacheManager2.getInstance().loadHotTopics(isUseCache, pageSize, categoryId, cursorId, listener);
    }

    public void getNewTopicList(boolean isUseCache, int pageSize, long categoryId, long cursorId, TopicListResponseListener listener) {
        TopicCacheManager2.getInstance().loadNewTopics(isUseCache, pageSize, categoryId, cursorId, listener);
    }

    public void getOfficialTopicList(boolean isUseCache, int pageSize, long categoryId, long cursorId, TopicListResponseListener listener) {
        TopicCacheManager2.getInstance().loadOfficialTopics(isUseCache, pageSize, categoryId, cursorId, listener);
    }

    /**
     * 加载图片，见 TopicCacheManager2.displayImage
     */
    public void displayImageView(Context context, ImageView imageView, String url) {
        TopicCacheManager2.getInstance().displayImage(context, imageView, url);
    }

    /**
     * Differs from the three-argument overload only in passing the placeholder resource on.
     */
    public void displayImageView(Context context, ImageView imageView, String url, int placeholder) {
        TopicCacheManager2.getInstance().displayImageWithPlaceholder(context, imageView, url, placeholder);
    }

    /**
     * This class keeps no praise state; the answer comes from TopicCacheManager2.
     */
    public boolean getTopicPraiseUpdate(long topicId) {
        return TopicCacheManager2.getInstance().isPraiseUpdated(topicId);
    }

    public TopicItem transformTopic(Response.Topic topic) {
        return TopicCacheManager2.getInstance().toTopicItem(topic);
    }
}
