/*
 * Drives pull-to-refresh and scroll-to-end paging for a RecyclerView whose pages are addressed by
 * a numeric cursor, while subclasses perform the actual requests in requestTopicList and
 * requestTopicListCache. The constructor hooks up the swipe layout, wraps the given adapter in a
 * LoadMoreAdapterWrapper and posts an initial refresh. After that, swipes, footer clicks and
 * reaching the bottom all lead into loadData. The state field lets only one load run at a time,
 * and the success or failure callback sets it back to Normal. Results are written into the
 * caller's list, which the wrapped adapter is expected to display.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.adapter.LoadMoreAdapterWrapper;
import com.quarero.app.main.sns.utils.ApiErrorCodeChecker;
import com.quarero.app.main.sns2.response.PagedCussorResponse;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.user.UserManage;

import java.util.List;

/***
 * 方便使用Cursor分页加载
 */
public abstract class PagedCussorLoadTool<T> implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "PagedLoadTool";

    private Context context;
    private final List<T> dataList;
    private LoadMoreAdapterWrapper loadMoreWrapper;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout emptyView;
    /**
     * Next cursor to request; it is reset to fromCussor() on every refresh and advanced after each
     * successful page.
     */
    private long cursor;
    private LoadState state = LoadState.Normal;
    /**
     * One-shot flag so the cache is requested only once, on the first load that starts from the
     * initial cursor.
     */
    private boolean recommended = true;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    /**
     * Chooses the paging mode: when true the cursor starts at 1 and is incremented locally after
     * each page, otherwise it starts at 0 and is taken from each response.
     */
    private boolean recommendedFlag;

    public PagedCussorLoadTool(Context mContext,
                               View rootView,
                               RecyclerView.Adapter adapter,
                               List<T> items,
                               boolean recommended) {

        this.context = mContext;
        this.dataList = items;
        this.recommendedFlag = recommended;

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

        // Both branches refresh; a non-empty starting list only sets the footer wrapper to state 0
        // first.
        if (items.size() == 0) {
            autoRefresh();
        } else {
            loadMoreWrapper.setLoadState(0);
            autoRefresh();
        }
    }

    /**
     * 自动刷新
     */
    public void autoRefresh() {
        // Posted so the refresh runs later on the UI thread rather than inside the constructor; it
        // shows the indicator, puts the footer in state 3 and reloads from the starting cursor.
        refreshLayout.post(new Runnable() {

            @Override
            public void run() {

                LogUtils.d(TAG, "autoRefresh:" + getClass().getName());
                loadMoreWrapper.setLoadState(3);
                refreshLayout.setRefreshing(true);
                loadData(true, LoadState.Refreshing);
            }
        });
    }

    public int fromCussor() {
        return recommendedFlag ? 1 : 0;
    }

    public LoadMoreAdapterWrapper getTopicsAdapterWrapper() {
        return loadMoreWrapper;
    }

    /**
     * Calls loadMore when scrolling stops with the last item fully visible, but only if the latest
     * scroll step moved downward; the cast needs the RecyclerView to use a LinearLayoutManager.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleitem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleitem == layoutManager.getItemCount() - 1) {
                    // Example: a fling downward that ends with the final row fully on screen loads
                    // more, while dragging back up to the same position leaves scrollingDown false
                    // and loads nothing.
                    if (scrollingDown) {
                        // onSuccess puts the wrapper into state 2 when no next page is reported,
                        // and this check then stops automatic loads.
                        if (loadMoreWrapper.getLoadState() != 2) {
                            loadMore();
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollingDown = dy > 0;
        }
    };

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the indicator and passes the error to ApiErrorCodeChecker, then updates the empty view
     * or footer depending on which kind of load failed, before freeing the state for the next
     * request.
     */
    private void onRequestFailed(String errorCode, String errorMsg) {

        refreshLayout.setRefreshing(false);

        ApiErrorCodeChecker.check(context, errorCode, errorMsg);

        if (state == LoadState.Refreshing) {
            if (recyclerView.getAdapter().getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (state == LoadState.Loading) {
            loadMoreWrapper.setLoadState(0);
        }

        state = LoadState.Normal;
    }

    private void loadMore() {
        loadMoreWrapper.setLoadState(1);
        loadData(false, LoadState.Loading);
    }

    private void loadData(boolean refresh, final LoadState loadState) {

        // A refresh or load-more started while another load is pending is dropped, not queued.
        if (state != LoadState.Normal) {
            return;
        }

        state = loadState;

        if (refresh) {
            cursor = fromCussor();
        }

        long curCursor = cursor;

        // The same listener receives both the cache result and the network result, so both write
        // into dataList.
        TopicListResponseListener listener = new TopicListResponseListener<T>() {
            @Override
            public void onFailure(String errorCode, String errorMsg) {

                LogUtils.d(TAG, " onFailure. errorCode: " + errorCode + " errorMsg: " + errorMsg);
                onRequestFailed(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(PagedCussorResponse response, List<T> data) {

                if (recommendedFlag)
                    LogUtils.d(TAG, " onSuccess. dataCount: " + loadState + "  recommended " + recommendedFlag);

                // A refresh replaces the list contents and a load-more appends, using the mode
                // captured when this request began.
                if (loadState == LoadState.Refreshing) {
                    dataList.clear();
                    dataList.addAll(data);
                    adapter.notifyDataSetChanged();
                } else if (loadState == LoadState.Loading) {
                    dataList.addAll(data);
                    adapter.notifyDataSetChanged();
                }

                // Example in recommended mode: the first refresh requests cursor 1 and moves it to
                // 2, so the next load-more requests 2; in the other mode the next value is
                // whatever getCursor() returns.
                if (recommendedFlag) {
                    cursor++;
                } else {
                    cursor = response.getCursor();
                }

                refreshLayout.setRefreshing(false);

                if (state == LoadState.Refreshing) {
                    loadMoreWrapper.setLoadState(0);
                    emptyView.setVisibility(View.GONE);
                } else if (state == LoadState.Loading) {
                    loadMoreWrapper.setLoadState(0);
                }

                // In recommended mode with a logged-in user the footer always goes back to state
                // 0, so paging never ends because of the response; otherwise state 2 is set once
                // getNext() is false.
                if (!(recommendedFlag && UserManage.getInstance().isLogin())) {
                    if (!response.getNext()) {
                        loadMoreWrapper.setLoadState(2);
                    }
                } else {
                    loadMoreWrapper.setLoadState(0);
                }
                state = LoadState.Normal;
            }

            // Cache data always replaces the list and leaves the cursor, indicator and state
            // untouched; the network request issued right after it completes the load.
            @Override
            public void onSuccessCache(PagedCussorResponse response, List<T> data) {

                dataList.clear();
                dataList.addAll(data);
                adapter.notifyDataSetChanged();
            }
        };

        // 首次从起始游标加载时先读取缓存
        if (recommended && curCursor == fromCussor()) {
            // Cleared before the cache request, so later refreshes, which also start from
            // fromCussor(), go straight to the network.
            recommended = false;
            requestTopicListCache(listener);
        }

        requestTopicList(curCursor, listener);
    }

    @Override
    public void onRefresh() {
        loadData(true, LoadState.Refreshing);
    }

    public enum LoadState {
        Normal,
        Refreshing,
        Loading
    }

    public interface TopicListResponseListener<T> {
        void onFailure(String errorCode, String errorMsg);
        void onSuccessCache(PagedCussorResponse cussorResponse, List<T> data);
        void onSuccess(PagedCussorResponse cussorResponse, List<T> data);
    }

    /**
     * Implementations must eventually call onSuccess or onFailure, because state stays non-Normal
     * until one of them runs and every other load is ignored meanwhile.
     */
    public abstract void requestTopicList(long cursor, TopicListResponseListener<T> listener);
    public abstract void requestTopicListCache(TopicListResponseListener<T> listener);
}
