/*
 * Supplies the hot-ordered feed to BaseTopicsFragment. Its list is the hotTopics field of the
 * TopicCacheManager2 singleton, and requests go to that manager's loadHotTopics. Results are
 * written into that shared list on the UI thread under the list's lock, so the contents stay with
 * the manager rather than with this fragment instance.
 */
package com.quarero.app.main.sns.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.dao.cache.TopicListListener;
import com.quarero.app.main.sns.entity.TopicItem;

import java.util.LinkedList;

public class HotTopicsFragment extends BaseTopicsFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hot makes loadMore page by each item's cursor id rather than its id.
        setSortOrder(TopicSortOrder.Hot);
    }

    @Override
    protected void requestTopics(boolean firstTime, boolean needCallOnRefresh, int limit, long page, long cursorId,
                                 TopicListListener listener) {
        TopicCacheManager2.getInstance().loadHotTopics(needCallOnRefresh, limit, page, cursorId, listener);
    }

    @Override
    protected void showTopics(final LinkedList<TopicItem> data) {
        // Results are dropped when the fragment is detached or its activity is finishing, since
        // the UI work below needs a live host.
        if (!isAdded() || topicsActivity.isFinishing()) {
            return;
        }
        topicsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (topicList) {
                    // Contents are replaced in place rather than the field reassigned, because the
                    // adapter and the cache manager hold this same list object.
                    topicList.clear();
                    topicList.addAll(data);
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
                synchronized (topicList) {
                    topicList.addAll(topics);
                    notifyDataChanged();
                }
            }
        });
    }

    @Override
    protected LinkedList<TopicItem> getTopicList() {
        return TopicCacheManager2.getInstance().hotTopics;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
