/*
 * Shows a two-column grid of topics with pull-to-refresh and paging, and leaves the data source to
 * subclasses. Subclasses supply the backing list through getTopicList and issue requests in
 * requestTopics. They put results into that list in showTopics, which replaces it, or
 * appendTopics, which adds to it. fetchTopics is the one path for both refresh and load-more: it
 * records the running kind of load in loadState, drops new requests while one is in flight, and
 * onLoadFinished or onLoadFailed set loadState back to Normal. loadMore takes the paging cursor
 * from the last list item according to sortOrder, which subclasses set.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.adapter.LoadMoreAdapter;
import com.quarero.app.main.sns.adapter.TopicListAdapter;
import com.quarero.app.main.sns.dao.cache.TopicListListener;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.app.main.sns.util.ErrorHandler;
import com.quarero.carnet.util.TimaUriKit;

import java.util.LinkedList;

public abstract class BaseTopicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to every request; nothing in this class changes it, so it stays 1.
     */
    private int page = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a TopicsActivity host is kept; any other host leaves topicsActivity null, and the
        // grid setup and error display pass it on.
        if (context instanceof TopicsActivity) {
            this.topicsActivity = (TopicsActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is fetched once per fragment instance, and the adapter is built over this same
        // object, so in-place edits appear after notifyDataChanged.
        this.topicList = getTopicList();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sns_fg_topics, container, false);

        swipeRefresh = view.findViewById(R.id.swipeRefreshTopics);
        topicsRecyclerView = view.findViewById(R.id.recyclerView);
        noTopicsLayout = view.findViewById(R.id.rlNoTopics);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    /**
     * The adapter is wrapped in LoadMoreAdapter, whose footer click calls loadMore, and a refresh
     * starts at the end whether or not the list already holds items.
     */
    private void setupRecyclerView() {
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.sns_topic_list_refresh);
        this.swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);

        GridLayoutManager layoutManager = new GridLayoutManager(topicsActivity, 2,
                GridLayoutManager.VERTICAL, false);
        topicsRecyclerView.setLayoutManager(layoutManager);

        topicAdapter = new TopicListAdapter(topicsActivity, topicList);
        topicAdapter.setFragment(BaseTopicsFragment.this);
        footerAdapter = new LoadMoreAdapter(topicAdapter);
        topicsRecyclerView.setAdapter(footerAdapter);
        topicsRecyclerView.addOnScrollListener(scrollListener);
        footerAdapter.setOnFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });

        // An empty list refreshes with needCallOnRefresh true; a list that already has items (e.g.
        // kept by the subclass's source) first gets footer status 0 and refreshes with the flag
        // false.
        if (topicList.size() == 0) {
            autoRefresh(true);
        } else {
            footerAdapter.setStatus(0);
            autoRefresh(false);
        }
    }

    private void autoRefresh(final boolean needCallOnRefresh) {
        // Posting to the SwipeRefreshLayout defers the work to the main thread's queue, so it runs
        // after onViewCreated has returned.
        this.swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                Log.d("BaseTopicsFragment", "autoRefresh:" + getClass().getName());
                footerAdapter.setStatus(3);
                swipeRefresh.setRefreshing(true);
                // Refresh always asks for 40 items from cursor 0; 40 is also the size
                // onLoadFinished compares against to detect a short page.
                fetchTopics(true, LoadState.Refreshing, 40, page, 0, needCallOnRefresh);
            }
        });
    }

    protected abstract void showTopics(LinkedList<TopicItem> data);

    /**
     * The adapter exists only after setupRecyclerView has run, so earlier calls do nothing.
     */
    public void notifyDataChanged() {
        if (topicAdapter != null) {
            topicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TimaUriKit.onActivityResult(topicsActivity, requestCode, resultCode, data);
        Log.d("BaseTopicsFragment", " onActivityResult. requestCode: " + requestCode + " resultCode: " + resultCode);
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    TopicItem topicItem = data.getParcelableExtra("topic");
                    // The returned topic is applied only if the item still at the adapter's
                    // clicked position has the same id. E.g. clickedPosition 3 in a list of 10
                    // whose item 3 has id 57, and a returned id of 57: the item is replaced, or
                    // removed if its delete flag is set. If the list has shrunk to 3 items or the
                    // id differs, the list is left alone but the adapter is still notified.
                    int position = topicAdapter.clickedPosition;
                    Log.d("BaseTopicsFragment", " onActivityResult. topicItem: " +
                            (topicItem == null ? null : topicItem.getId()));
                    // Locks on the list itself, the same monitor used by loadMore and by
                    // subclasses when they write results.
                    synchronized (topicList) {
                        if (topicItem != null && topicList.size() > position && topicList
                                .get(position).getId() == topicItem.getId()) {
                            if (topicItem.isDelete()) {
                                topicList.remove(position);
                            } else {
                                topicList.remove(position);
                                topicList.add(position, topicItem);
                            }
                        }
                    }
                    notifyDataChanged();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same parameters as autoRefresh, but with needCallOnRefresh
        // false and without resetting the footer first.
        fetchTopics(true, LoadState.Refreshing, 40, page, 0, false);
    }

    protected abstract void requestTopics(boolean firstTime, boolean needCallOnRefresh, int limit, long page, long cursorId,
                                          TopicListListener listener);

    private void fetchTopics(final boolean firstTime, final LoadState state, final int limit, final long page,
                             long cursor, boolean needCallOnRefresh) {
        // Only one load at a time: a refresh or load-more asked for while loadState is not Normal
        // returns without calling requestTopics.
        if (loadState == LoadState.Normal) {
            loadState = state;

            requestTopics(firstTime, needCallOnRefresh, limit, page, cursor, new TopicListListener() {
                @Override
                public void onTopicsLoaded(int dataCount, LinkedList<TopicItem> data) {
                    Log.d("BaseTopicsFragment", " onSuccess. dataCount: " + dataCount + " data: " + data.size());
                    // state is the captured parameter, not the field, so each result goes to
                    // showTopics or appendTopics according to the request that produced it.
                    if (state == LoadState.Refreshing) {
                        showTopics(data);
                    } else if (state == LoadState.Loading) {
                        appendTopics(data);
                    }
                    onLoadFinished(data);
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                    Log.d("BaseTopicsFragment", " onFailure. errorCode: " + errorCode +
                            " errorMsg: " + errorMsg);
                    onLoadFailed(errorCode);
                }
            });
        }
    }

    /**
     * Any successful load sets footer status 0, and then a page shorter than 40 overrides it with
     * status 2. E.g. 40 items leave 0, while 25 items end at 2. A refresh also hides the
     * empty-state layout, and resetting to Normal lets the next fetch through.
     */
    private void onLoadFinished(LinkedList<TopicItem> data) {
        swipeRefresh.setRefreshing(false);
        if (loadState == LoadState.Refreshing) {
            footerAdapter.setStatus(0);
            noTopicsLayout.setVisibility(View.GONE);
        } else if (loadState == LoadState.Loading) {
            footerAdapter.setStatus(0);
        }

        if (data.size() < 40) {
            footerAdapter.setStatus(2);
        }
        loadState = LoadState.Normal;
    }

    private void onLoadFailed(String errorCode) {
        swipeRefresh.setRefreshing(false);
        ErrorHandler.showApiError(topicsActivity, errorCode, null);
        if (loadState == LoadState.Refreshing) {
            // The empty-state layout is shown only when a refresh fails and the RecyclerView's
            // adapter reports no items; a failed load-more puts the footer back to status 0.
            if (topicsRecyclerView.getAdapter().getItemCount() == 0) {
                noTopicsLayout.setVisibility(View.VISIBLE);
            }
        } else if (loadState == LoadState.Loading) {
            footerAdapter.setStatus(0);
        }
        loadState = LoadState.Normal;
    }

    public void setSortOrder(TopicSortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    protected abstract LinkedList<TopicItem> getTopicList();

    /**
     * The cursor is the last item's getCursorId for Hot and its getId for New, or 0 for an empty
     * list. It is read under the list's lock because subclasses change the list on the UI thread.
     */
    private void loadMore() {
        synchronized (topicList) {
            if (topicList.size() > 0) {
                switch (sortOrder) {
                    case Hot:
                        cursorId = topicList.peekLast().getCursorId();
                        break;
                    case New:
                        cursorId = topicList.peekLast().getId();
                        break;
                }
            } else {
                cursorId = 0;
            }
        }

        // Load-more keeps the limit of 40, and the footer is marked with status 1 after the call.
        fetchTopics(false, LoadState.Loading, 40, page, cursorId, false);
        footerAdapter.setStatus(1);
    }

    protected abstract void appendTopics(LinkedList<TopicItem> topics);

    /**
     * Loads more once scrolling stops while the final adapter position is fully visible and the
     * last scroll step went down. The cast holds because GridLayoutManager extends
     * LinearLayoutManager.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private boolean scrolledDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager
                    .findLastCompletelyVisibleItemPosition() == layoutManager
                    .getItemCount() - 1 && scrolledDown) {
                loadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the most recent step counts, so a last step of 0 or upward blocks the trigger.
            scrolledDown = dy > 0;
        }
    };

    public enum TopicSortOrder {
        Hot,
        New
    }

    protected TopicsActivity topicsActivity;

    protected LinkedList<TopicItem> topicList;

    private TopicListAdapter topicAdapter;

    private LoadMoreAdapter footerAdapter;

    /**
     * Overwritten on every loadMore before it is passed as the request cursor.
     */
    public long cursorId = 0;

    private TopicSortOrder sortOrder;

    /**
     * Normal means idle; fetchTopics sets Refreshing or Loading, and the finish and fail handlers
     * read it to choose footer and empty-state updates.
     */
    private LoadState loadState = LoadState.Normal;

    private enum LoadState {
        Normal,
        Refreshing,
        Loading
    }

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView topicsRecyclerView;

    private RelativeLayout noTopicsLayout;
}
