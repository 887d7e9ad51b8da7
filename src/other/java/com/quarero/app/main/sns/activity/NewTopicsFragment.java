/*
 * Shows the newest topics, reading and writing TopicCacheManager2's newTopics list, and splices ad
 * items taken from TopicCacheManager into each page of results before the page is added to
 * topicList. requestTopics calls topicsActivity.loadTopics whenever adItems is still null or
 * profileOnly is set, and creates adItems in that callback; otherwise it goes straight to
 * loadNewTopics. showTopics replaces and appendTopics extends topicList on the UI thread. Both run
 * the page through onLoadFinished only once adItems exists.
 */
package com.quarero.app.main.sns.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.dao.cache.TopicListListener;
import com.quarero.app.main.sns.entity.TopicItem;

import java.util.LinkedList;

public class NewTopicsFragment extends BaseTopicsFragment {

    /**
     * Null until the first loadTopics callback, so it also records whether that activity-level
     * load has finished; holds at most the ads waiting to be inserted into the current page.
     */
    private LinkedList<TopicItem> adItems;// 广告位

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSortOrder(TopicSortOrder.New);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    protected void requestTopics(final boolean profileOnly, final boolean refreshing, final int dataCount, final long page, final long lastTopicId, final TopicListListener listener) {
        // 如果Activity被销毁，不请求数据
        if (topicsActivity.isFinishing()) {
            return;
        }

        // With profileOnly the activity load runs again even if adItems exists, and its callback
        // replaces adItems with a new empty list.
        if (adItems != null && !profileOnly) {
            Log.d("NewTopicsFragment", "requestTopicList, adItems is ready");

            TopicCacheManager2.getInstance().loadNewTopics(refreshing, dataCount, page, lastTopicId, listener);

        } else {
            topicsActivity.loadTopics(new TopicsActivity.LoadCallback() {

                @Override
                public void onResult(boolean flag) {
                    // The flag is only logged: loadNewTopics runs whether loadTopics succeeded or
                    // not.
                    Log.d("NewTopicsFragment", "requestTopicList, getAdInfos succeed:" + flag);

                    adItems = new LinkedList<TopicItem>();

                    TopicCacheManager2.getInstance().loadNewTopics(refreshing, dataCount, page,
                            lastTopicId, listener);
                }
            });
        }
    }

    @Override
    protected void showTopics(final LinkedList<TopicItem> topics) {
        if (!isAdded() || topicsActivity.isFinishing()) {
            return;
        }

        topicsActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                synchronized(topicList) {
                    // The list is emptied and the view notified before the new page arrives, so
                    // old rows never mix with the refreshed ones.
                    topicList.clear();

                    notifyDataChanged();
                }

                if (adItems != null) {
                    // Leftover ads from an earlier page are dropped so onLoadFinished starts from
                    // what fillFromCache provides.
                    adItems.clear();

                    // onLoadFinished inserts into the topics list it is given, so the caller's
                    // list carries the ads as well.
                    onLoadFinished(topics);
                }

                synchronized(topicList) {
                    topicList.addAll(topics);

                    notifyDataChanged();
                }
            }

        });
    }

    @Override
    protected void appendTopics(final LinkedList<TopicItem> topics) {
        if (!isAdded() || topicsActivity.isFinishing()) {
            return;
        }

        topicsActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // An empty page gets no ads.
                if (adItems != null && topics.size() > 0) {
                    onLoadFinished(topics);
                }

                synchronized(topicList) {
                    topicList.addAll(topics);

                    notifyDataChanged();
                }
            }

        });
    }

    @Override
    protected LinkedList<TopicItem> getTopicList() {
        return TopicCacheManager2.getInstance().newTopics;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void onLoadFinished(LinkedList<TopicItem> topics) {
        //每次数据请求成功后，都重新加载内存里的广告对象
        TopicCacheManager.getInstance().fillFromCache(adItems);
        insertAdAt(topics, 0);
        TopicCacheManager.getInstance().fillFromCache(adItems);
        insertAdAt(topics, 21);
    }

    private void insertAdAt(LinkedList<TopicItem> list, int index) {
        // The list needs more than index items: index 0 needs at least one. The parity from
        // setupRecyclerView moves the ad one row further down when the count is odd.
        if (adItems.size() > 0 && list.size() > index) {
            TopicItem ad = adItems.pollFirst();
            boolean useRecyclerView = setupRecyclerView();

            if (useRecyclerView) {
                list.add(index + 1, ad);
            } else {
                list.add(index, ad);
            }
        }
    }

    // 统计列表末尾连续的非广告条目数是否为奇数
    private boolean setupRecyclerView() {
        // Example: [ad, t, t, t] toggles false, true, false, true and returns true. [t, t] returns
        // false. An ad anywhere resets the count.
        synchronized(topicList) {
            boolean useRecyclerView = false;
            for (TopicItem item : topicList) {
                if (item.isAD) {
                    useRecyclerView = false;
                } else {
                    if (!useRecyclerView) {
                        useRecyclerView = true;
                    } else {
                        useRecyclerView = false;
                    }
                }
            }

            return useRecyclerView;
        }
    }
}
