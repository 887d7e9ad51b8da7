/*
 * Scroll listener for an AbsListView that asks the subclass for the next page when the visible
 * rows come within visibleThreshold of the end. It tracks the page number and whether a load is
 * still outstanding.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils;

import android.widget.AbsListView;

/**
 * 滚动监听实现类
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;

    private int startPage = 1;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public EndlessScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startPage = startPage;
        this.currentPage = startPage;
    }

    /**
     * Returns whether a load has started. True suppresses further calls until the item count
     * grows; false lets the next scroll ask again.
     */
    public abstract boolean onLoadMore(int page);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // 如果totalItemCount比previousTotal还小，可以判断为当前数据源和刚开始的时候不一样了，恢复成初始值
        if (totalItemCount < previousTotal) {
            currentPage = startPage;
            previousTotal = totalItemCount;

            loading = totalItemCount == 0;
        }

        // 开始加载loading，当加载的总数据比之前的大，说明数据改变，已经不是开始的数据了，停止 loading 状态，当前页码加一
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;

            previousTotal = totalItemCount;
            // Example with the defaults: loading starts true, so the first onScroll with 20 items
            // sets previousTotal to 20 and page 0 becomes 1. Then, with first 10 and 6 visible, 10
            // + 6 + 5 >= 20 calls onLoadMore(1).
            currentPage++;

        }

        // 当没有在loading状态，并且 第一个条目的位置 + 可见条目数 + 前面留的量 大于等于 总数据 的话，加载loadMore
        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount)) {
            loading = onLoadMore(currentPage);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
