package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils;

import android.widget.AbsListView;

/**
 * An implementation of AbsListView.OnScrollListener to provide endless scroll capabilities to any AdapterView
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
	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Pages start at startPage and advance by one each time the item count grows after a load
	 * request.
	 */
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// If current page's item count is smaller than previous page, re-set to startPage
		if (totalItemCount < previousTotal) {
			this.currentPage = this.startPage;
			this.previousTotal = totalItemCount;
			// An emptied list stays in loading state, so the first items to arrive count as a
			// finished load. With startPage 1, 0 items followed by 20 items sets currentPage to 2.
			this.loading = totalItemCount == 0;
		}

		// If it's still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update
		// the current page
		// number and total item count.
		if (loading && (totalItemCount > previousTotal)) {
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}

		// If it isn't currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		// If we do need to reload some more data, we execute onLoadMore to
		// fetch the data.
		if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
			loading = onLoadMore(currentPage);
		}
	}

	// Defines the process for actually loading more data based on page
	// Returns true if more data is being loaded; returns false if there is no more data to load.
	public abstract boolean onLoadMore(int page);
}
