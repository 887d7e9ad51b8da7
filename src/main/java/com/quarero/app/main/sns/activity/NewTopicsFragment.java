/*
 * Shows the newest-topics list, taking its backing list from the topic cache and mixing ads into
 * each page of topics it receives. Each request first loads ad info when there is no ad pool yet
 * or on refresh, then asks the cache for the page. The response callbacks run on the UI thread,
 * insert ads into the page, and append it to the shared items list under its lock.
 */
package com.quarero.app.main.sns.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.dao.cache.AdManager;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.dao.cache.TopicListResponseListener;
import com.quarero.app.main.sns.entity.TopicItem;

import java.util.Iterator;
import java.util.LinkedList;

public class NewTopicsFragment extends BaseTopicsFragment{

    private static final String TAG = "NewTopicsFragment";
    /**
     * Pool of ads waiting to be placed; it stays null until the first ad load completes, and that
     * null check gates ad insertion on load.
     */
    private LinkedList<TopicItem> adItems;

    @Override
    public LinkedList<TopicItem> getTopicList() {
        return TopicCacheManager.getInstance().newTopicList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setType(Type.New);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 只统计最后一个广告之后的非广告条目
    private boolean isNonAdCountOdd() {
        // Walks the shown items, toggling the flag for each topic and resetting it at each ad, so
        // a list ending in ad, topic, topic, topic yields true. It reads items, not the incoming
        // page.
        boolean isOdd= false;
        synchronized (items) {
            Iterator<TopicItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                TopicItem item = iterator.next();
                if (item.isAD) {
                    isOdd = false;
                    continue;
                }
                isOdd = !isOdd;
            }
            return isOdd;
        }
    }

    private void insertAdAt(LinkedList<TopicItem> data, int idx) {
        // An ad is taken only when the pool has one and data has more than idx entries, so both
        // idx and idx+1 are valid add positions; odd parity shifts the ad one slot later.
        if (adItems.size() > 0 && data.size() > idx) {
            TopicItem ad = adItems.pollFirst();
            if (isNonAdCountOdd()) {
                data.add(idx + 1, ad);
            } else {
                data.add(idx, ad);
            }
        }
    }

    private void insertAds(LinkedList<TopicItem> data) {
        // 插入广告位
        AdManager.getInstance().copyIfEmpty(adItems);
        insertAdAt(data, 0); // 第一个广告位
        // The second index is counted after the first ad is already in the page, so 20 topics come
        // before it; copyIfEmpty is called before each slot.
        AdManager.getInstance().copyIfEmpty(adItems);
        insertAdAt(data, 21); // 第二个广告位
    }

    @Override
    public void requestTopicList(boolean refresh, final boolean isFirstPage, final int pageSize, final long lastId, final long lastTime, final TopicListResponseListener listener) {
        if (activity.isFinishing()) return;
        // Ads are requested before topics on the first call and on every refresh. The page request
        // runs in the callback whether or not the ad load succeeded, so the pool exists before the
        // response arrives.
        if (adItems == null || refresh) {
            activity.getAdInfos(new TopicsActivity.GetAdInfosCallback() {
                @Override
                public void onAdLoaded(boolean succeed) {
                    LogUtils.d(TAG,  "requestTopicList, getAdInfos succeed:" + succeed);
                    adItems = new LinkedList<>();  // 广告数据
                    TopicCacheManager.getInstance().getNewTopicList(isFirstPage, pageSize, lastId, lastTime, listener);
                }
            });
        } else {
            LogUtils.d(TAG,  "requestTopicList, adItems is ready");
            TopicCacheManager.getInstance().getNewTopicList(isFirstPage, pageSize, lastId, lastTime, listener);
        }
    }

    @Override
    public void responseSuccessByLoad(final LinkedList<TopicItem> topics) {
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ads go into the incoming page before it is appended, with parity taken from the
                // items already shown.
                if (adItems != null) {
                    if (topics.size() > 0) {
                        insertAds(topics);
                    }
                }
                // 追加数据
                synchronized (items) {
                    items.addAll(topics);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void responseSuccessByRefresh(final LinkedList<TopicItem> topics) {

        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (items) {
                    // Clearing first makes the parity check see an empty list, so ads placed on
                    // refresh land exactly at their indices.
                    items.clear();
                    notifyDataSetChanged();
                }
                if (adItems != null) {
                    // Dropping leftover ads makes copyIfEmpty run against an empty pool before the
                    // first slot.
                    adItems.clear();
                    insertAds(topics);
                }
                synchronized (items) {
                    items.addAll(topics);
                    notifyDataSetChanged();
                }
            }
        });
    }
}
