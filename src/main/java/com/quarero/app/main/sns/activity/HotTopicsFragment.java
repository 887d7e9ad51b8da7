/*
 * Shows the hot-topics list, backed by TopicCacheManager's hotTopicList and filled through its
 * getHotTopicList call; load results are appended to items and refresh results replace them, each
 * on the UI thread while holding the items lock.
 */
package com.quarero.app.main.sns.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.dao.cache.TopicListResponseListener;
import com.quarero.app.main.sns.entity.TopicItem;

import java.util.LinkedList;

public class HotTopicsFragment extends BaseTopicsFragment {
    @Override
    public LinkedList<TopicItem> getTopicList() {
        return TopicCacheManager.getInstance().hotTopicList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setType(Type.Hot);
    }

    @Override
    public void requestTopicList(boolean refresh, boolean isUseCache, int pageSize, long categoryId, long cursorId, TopicListResponseListener listener) {
        // The refresh flag is not passed on; refresh and load differ only in which response method
        // receives the result.
        TopicCacheManager.getInstance().getHotTopicList(isUseCache, pageSize, categoryId, cursorId, listener);
    }

    @Override
    public void responseSuccessByLoad(final LinkedList<TopicItem> list) {
        // Results that arrive after the fragment is detached or the activity is finishing are
        // dropped.
        if (isAdded() && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Locking on items keeps this change and the adapter notification together
                    // against other code that locks the same list.
                    synchronized (items) {
                        items.addAll(list);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void responseSuccessByRefresh(final LinkedList<TopicItem> list) {
        if (isAdded() && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (items) {
                        items.clear();
                        items.addAll(list);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
    }
}
