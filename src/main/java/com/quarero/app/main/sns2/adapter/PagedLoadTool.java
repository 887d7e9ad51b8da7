/*
 * Drives pull-to-refresh and scroll-to-end paging for a RecyclerView using page numbers, while
 * subclasses perform the request in requestDataList. The constructor wraps the adapter, hooks up
 * the swipe layout and scroll listener, and posts a refresh of page 1. loadMore works out the page
 * index, refreshes fix it at 1, and loadData passes it on; currentPageIndex stores it only when
 * that page succeeds. The state field lets one load run at a time, and the callbacks set it back
 * to Normal.
 */
package com.quarero.app.main.sns2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.adapter.LoadMoreAdapterWrapper;
import com.quarero.app.main.sns.utils.ApiErrorCodeChecker;
import com.quarero.app.main.sns2.response.PagedResponse;
import com.quarero.carnet.m.main.R;

import java.util.List;

/***
 * 方便使用PageIdex分页加载
 */
public abstract class PagedLoadTool<T> implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "PagedLoadTool";
    /**
     * Sent as the page size of every request.
     */
    private static final int PAGE_SIZE = 9999;

    private final Context context;
    private final List<T> dataList;
    private final LoadMoreAdapterWrapper loadMoreWrapper;
    /**
     * Last page loaded successfully; it starts at 1 and is overwritten only in onSuccess, so a
     * failed load-more retries the same next page.
     */
    public int currentPageIndex = 1;
    private final SwipeRefreshLayout refreshLayout;
    private final RelativeLayout emptyView;
    private LoadState state = LoadState.Normal;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter<?> adapter;

    public PagedLoadTool(
            Context mContext,
            View rootView,
            RecyclerView.Adapter<?> adapter,
            List<T> items) {

        this.context = mContext;
        this.dataList = items;

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);

        emptyView = (RelativeLayout) rootView.findViewById(R.id.rlNoTopics);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        this.adapter = adapter;

        loadMoreWrapper = new LoadMoreAdapterWrapper(adapter);
        recyclerView.setAdapter(loadMoreWrapper);

        recyclerView.addOnScrollListener(scrollListener);

        loadMoreWrapper.setOnClickLoadMore(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        // Both branches refresh; a non-empty starting list only sets the footer to state 0 first.
        if (items.size() == 0) {
            refreshOnStart();
        } else {
            loadMoreWrapper.setLoadState(0);
            refreshOnStart();
        }
    }

    /**
     * 自动刷新
     */
    private void refreshOnStart() {
        // Runs later on the UI thread: it shows the indicator, puts the footer in state 3 and
        // loads page 1.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "autoRefresh:" + getClass().getName());
                loadMoreWrapper.setLoadState(3);
                refreshLayout.setRefreshing(true);
                loadData(true, LoadState.Refreshing, 1);
            }
        });
    }

    /**
     * Calls loadMore when scrolling stops with the last item fully visible and the latest scroll
     * step moved downward, unless the footer is in state 2.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only a LinearLayoutManager is supported; without a layout manager nothing
                // happens.
                if (layoutManager != null) {
                    int lastVisibleitem = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleitem == layoutManager.getItemCount() - 1) {
                        if (scrollingDown) {
                            if (loadMoreWrapper.getLoadState() != 2) {
                                loadMore();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollingDown = dy > 0;
        }
    };

    @SuppressLint("NotifyDataSetChanged")
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onRequestFailed(String errorCode, String errorMsg) {

        refreshLayout.setRefreshing(false);

        ApiErrorCodeChecker.check(context, errorCode, errorMsg);

        if (state == LoadState.Refreshing) {
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (state == LoadState.Loading) {
            loadMoreWrapper.setLoadState(0);
        }

        state = LoadState.Normal;
    }

    private void loadMore() {
        // Example: after a refresh has filled the list with page 1, this asks for page 2; if the
        // list is empty it starts again from page 1.
        int nextPageIndex;
        // The list size is read while holding the list's own monitor.
        synchronized (dataList) {
            if (dataList.size() > 0) {
                nextPageIndex = currentPageIndex + 1;
            } else {
                nextPageIndex = 1;
            }
        }
        loadMoreWrapper.setLoadState(1);
        loadData(false, LoadState.Loading, nextPageIndex);
    }

    /**
     * The parameter hides the field of the same name, so the success callback writes the field
     * through PagedLoadTool.this.
     */
    private void loadData(boolean refresh, final LoadState loadState, int currentPageIndex) {

        // A load started while another is pending is dropped, not queued.
        if (state != LoadState.Normal) {
            return;
        }

        state = loadState;

        requestDataList(refresh, currentPageIndex, PAGE_SIZE, new DataListResponseListener<T>() {
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                LogUtils.d(TAG, " onFailure. errorCode: " + errorCode + " errorMsg: " + errorMsg);
                onRequestFailed(errorCode, errorMsg);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(PagedResponse cussorResponse, List<T> items) {

                LogUtils.d(TAG, " onSuccess. dataCount: " + cussorResponse + " data: " + items.size());

                // A refresh replaces the list contents and a load-more appends; both then record
                // the page that was just loaded.
                if (loadState == LoadState.Refreshing) {
                    dataList.clear();
                    dataList.addAll(items);
                    // Refreshes always pass page 1, so this resets the index after a refresh.
                    PagedLoadTool.this.currentPageIndex = currentPageIndex;
                    adapter.notifyDataSetChanged();
                } else if (loadState == LoadState.Loading) {
                    dataList.addAll(items);
                    PagedLoadTool.this.currentPageIndex = currentPageIndex;
                    adapter.notifyDataSetChanged();
                }

                refreshLayout.setRefreshing(false);

                if (state == LoadState.Refreshing) {
                    loadMoreWrapper.setLoadState(0);
                    emptyView.setVisibility(View.GONE);
                } else if (state == LoadState.Loading) {
                    loadMoreWrapper.setLoadState(0);
                }

                // Example: a response with current 3 and pages 3 sets the footer to state 2, which
                // stops scroll-triggered loads; current 2 of 3 leaves it at 0.
                if (cussorResponse.current >= cussorResponse.pages) {
                    loadMoreWrapper.setLoadState(2);
                }

                // Reset last so the next swipe, footer click or scroll can start a load.
                state = LoadState.Normal;
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(true, LoadState.Refreshing, 1);
    }

    public enum LoadState {
        Normal,
        Refreshing,
        Loading
    }

    public interface DataListResponseListener<T> {
        void onFailure(String errorCode, String errorMsg);

        void onSuccess(PagedResponse pagedResponse, List<T> items);
    }

    /**
     * The refresh flag is true only for refreshes. Implementations must call onSuccess or
     * onFailure on the listener, since every other load is skipped until one of them runs.
     */
    public abstract void requestDataList(boolean refresh, int page, int pageSize, DataListResponseListener<T> listener);
}
