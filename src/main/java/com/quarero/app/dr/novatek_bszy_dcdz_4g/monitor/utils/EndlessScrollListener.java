/*
 * Signals list paging for an AbsListView. It calls onLoadMore when the last visible row comes
 * within visibleThreshold rows of the end, then waits for the item count to grow before asking
 * again.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils;

import android.widget.AbsListView;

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
        this.currentPage = this.startPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A smaller count means the list was reset. Paging restarts at startPage, and the listener
        // waits for growth only if the list is now empty.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startPage;
            this.previousTotal = totalItemCount;
            this.loading = totalItemCount == 0;
        }
        // Growth ends the pending load. For example, with defaults, total 20 after 0 sets
        // previousTotal 20 and currentPage 1.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        // With threshold 5 and total 20, firstVisible 10 plus visible 6 gives 21 >= 20, so
        // onLoadMore(1) runs. Returning true blocks further calls until the count grows.
        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
            loading = onLoadMore(currentPage);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    public abstract boolean onLoadMore(int page);
}
