/*
 * Drives paged loading for an AbsListView. onScroll counts a page each time totalItemCount grows
 * while a load is pending. It calls onLoadMore once the last visible row is within
 * visibleThreshold rows of the end. The boolean that onLoadMore returns becomes the loading flag,
 * so returning true holds back further requests until more items arrive.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private int startPage = 1;

    public EndlessScrollListener() {
        super();
    }

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public EndlessScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startPage = startPage;
        this.currentPage = startPage;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrinking count, for example a cleared list, resets paging to startPage. Loading stays
        // true only when the list is empty, so the next batch that arrives counts as a page again.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startPage;
            this.previousTotal = totalItemCount;
            this.loading = totalItemCount == 0;
        }
        // With the default constructor, currentPage starts at 0, so the first batch of 20 items
        // raises it to 1, and the next request is onLoadMore(1).
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        // Example: threshold 5 with 20 items and 10 rows visible from index 6 gives 6 + 10 + 5 =
        // 21 ≥ 20, so the next page is requested.
        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
            loading = onLoadMore(currentPage);
        }
    }

    public abstract boolean onLoadMore(int page);
}
