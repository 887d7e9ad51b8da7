/*
 * Lists the shared topics of either the signed-in user or another user in a two-column grid, ten
 * per page, paged by the id of the last loaded topic. newInstance stores which user in the
 * arguments. loadData reads them and either requests another user's topics from the network at
 * once, or shows the user's own cached first page and refreshes it when stale. fetchTopics serves
 * refresh, swipe reload and load-more, told apart by three type ints, and keeps cursorId,
 * noMoreData, loadingMore and the release count in step with responses. onDestroy writes up to ten
 * topics back to the cache that loadCachedTopics reads.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.adapter.LoadMoreAdapter;
import com.quarero.app.main.sns.adapter.MyShareTopicAdapter;
import com.quarero.app.main.sns.dao.api.ApiCallback2;
import com.quarero.app.main.sns.dao.api.CommunityApi;
import com.quarero.app.main.sns.dao.api.bean.Request;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.cache.SnsCache;
import com.quarero.app.main.sns.entity.MyShareTopicItem;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.app.main.sns.util.ErrorHandler;
import com.quarero.app.main.sns.util.SnsUtils;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.wequick.small.Small;

public class MyShareFragment extends Fragment implements View.OnClickListener {

    private String tag = "MyShareFragment";

    private RecyclerView recyclerView;
    private MyShareTopicAdapter topicAdapter;
    private LoadMoreAdapter footerAdapter;

    private SwipeRefreshLayout swipeRefresh;

    private RelativeLayout noDataLayout;
    private RelativeLayout releaseCountLayout;

    private TextView releaseCountText;

    /**
     * Shared with MyShareTopicAdapter; it is cleared and refilled in place, never reassigned, so
     * the adapter keeps seeing the current items.
     */
    private List<MyShareTopicItem> topicList = new ArrayList<>();

    /**
     * Set when a response reports fewer than 10 items; it blocks only scroll-triggered loading,
     * and a footer click still reaches loadMore.
     */
    private boolean noMoreData = false;

    /**
     * Guards against overlapping load-more requests; both response callbacks clear it.
     */
    private boolean loadingMore = false;

    /**
     * Id of the last loaded topic, sent as the request cursor; 0 asks for the first page.
     */
    public long cursorId = 0;
    public long releaseCount = 0;

    /**
     * Compared with == in fetchTopics. Refresh turns the spinner on and resets the cursor itself,
     * while reload relies on the swipe listener having reset it, and load-more continues from the
     * current cursor.
     */
    public int refreshType = 1;
    public int reloadType = 2;
    public int loadMoreType = 3;

    public long userId;
    public boolean isOtherHomePage = false;

    private TextView noDataText;

    /**
     * userVisible decides whether error dialogs appear; showingError decides whether tapping the
     * empty-state layout opens login.
     */
    public boolean userVisible = false;
    public boolean showingError = false;

    /**
     * Only pictureType is compared in addTopics; any other non-null media type is treated as
     * video.
     */
    public String videoType = "VIDEO";

    public String pictureType = "PICTURE";

    /**
     * A Handler built without a looper argument binds to the thread that creates the fragment;
     * loadCachedTopics uses it to bring cache results back from its worker thread.
     */
    private Handler handler = new Handler();

    /**
     * Set when a load is refused for lack of login; onResume reruns loadData while it is true.
     */
    public boolean needsReload = false;

    /**
     * Arguments are read later in loadData, so which user to show survives fragment recreation by
     * the framework.
     */
    public static MyShareFragment newInstance(boolean isOtherHomePage, long userId) {
        MyShareFragment fragment = new MyShareFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ExtraKey.IS_OTHER_HOME_PAGE.toString(), isOtherHomePage);
        bundle.putLong(ExtraKey.USER_ID.toString(), userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public MyShareFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(tag, " onViewCreated");
        initViews(view);
        loadData();
        // Cleared after the first load, though a fetchTopics reached later from the cache path can
        // set it again.
        needsReload = false;
    }

    private void initViews(View rootView) {
        noDataLayout = rootView.findViewById(R.id.no_data_rl);
        releaseCountLayout = rootView.findViewById(R.id.my_release_count_rl);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        releaseCountText = rootView.findViewById(R.id.release_count_tv);
        noDataText = rootView.findViewById(R.id.no_data_tv);
        releaseCountLayout.setVisibility(View.GONE);
        noDataLayout.setOnClickListener(this);

        swipeRefresh.setColorSchemeResources(R.color.sns_topic_list_refresh);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        topicAdapter = new MyShareTopicAdapter(getActivity(), topicList);
        topicAdapter.setFragment(this);
        footerAdapter = new LoadMoreAdapter(topicAdapter);
        recyclerView.setAdapter(footerAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        footerAdapter.setOnFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });

        // The swipe reload resets the cursor and sets footer status 3 before fetching with
        // reloadType; the layout itself shows the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cursorId = 0;
                footerAdapter.setStatus(3);
                fetchTopics(reloadType);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_data_rl:
                // A tap opens the login page through Small only while the empty state carries the
                // not-logged-in prompt or an error message.
                if (showingError) {
                    Small.openUri("login", this.getContext());
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "..........requestCode:" + requestCode + ", resultCode:" + resultCode);
        // For request 10 with a topic extra, the list item is matched by id. A deleted topic is
        // removed and the release count lowered by one; a match that is not deleted only causes a
        // redraw.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 10:
                    TopicItem topicItem = data.getParcelableExtra("topic");
                    if (topicItem != null && topicList != null) {
                        MyShareTopicItem shareTopicItem = null;
                        for (MyShareTopicItem item : topicList) {
                            if (item.getUserTopicData().id == topicItem.getId()) {
                                shareTopicItem = item;
                                break;
                            }
                        }

                        if (shareTopicItem != null) {
                            if (topicItem.isDelete()) {
                                topicList.remove(shareTopicItem);
                                releaseCount = releaseCount - 1;
                                releaseCountText.setText(String
                                        .format(getResources().getString(R.string.release_count), String.valueOf(releaseCount)));
                            }
                            footerAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        Log.d(tag, " isShow:" + userVisible);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the user's own page is cached, capped at ten items: with 25 items, items 0 to 9 are
        // saved as Response.Topic JSON. The key is the user id joined to the user name, the same
        // key loadCachedTopics reads.
        if (!isOtherHomePage && topicList.size() > 0) {
            int size = topicList.size();
            if (size > 10) {
                size = 10;
            }
            List<Response.Topic> topics = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                MyShareTopicItem topicItem = topicList.get(i);
                topics.add(topicItem.getUserTopicData());
            }
            Gson gson = new Gson();
            String key = SnsUtils.getUserId2() + SnsUtils.getUserName2();
            SnsCache.getInstance().putString2(key, gson.toJson(topics));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, " onResume");
        // The "notify_me_key" preference forces a network refresh on resume, and a successful
        // fetch clears it; otherwise a load earlier refused for lack of login is retried.
        boolean login = SnsUtils.getSpBoolean("notify_me_key", false);
        if (login) {
            fetchTopics(refreshType);
        } else {
            if (needsReload) {
                loadData();
            }
        }
    }

    private void loadData() {
        try {
            // Without arguments, or with isOtherHomePage false, the user's own cached topics are
            // shown; any exception is printed and swallowed.
            Bundle bundle = getArguments();
            if (bundle != null) {
                isOtherHomePage = bundle.getBoolean(ExtraKey.IS_OTHER_HOME_PAGE.toString(), false);
                userId = bundle.getLong(ExtraKey.USER_ID.toString(), 0);
                if (isOtherHomePage) {
                    fetchTopics(refreshType);
                } else {
                    loadCachedTopics();
                }
            } else {
                loadCachedTopics();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count text is set to 0 at once; cache or network results overwrite it later because
        // they arrive asynchronously.
        releaseCountText.setText(String.format(getResources()
                .getString(R.string.release_count), String.valueOf(0)));
    }

    /**
     * The cache is read on a new thread, and parsing and view updates are posted back through
     * handler; the isAdded check drops results if the fragment was detached meanwhile.
     */
    private void loadCachedTopics() {
        swipeRefresh.setRefreshing(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String key = SnsUtils.getUserId2() + SnsUtils.getUserName2();
                    final String cachedTopics = SnsCache.getInstance().getString(key);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            if (!TextUtils.isEmpty(cachedTopics)) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<Response.Topic>>() {
                                }.getType();
                                List<Response.Topic> topics = gson.fromJson(cachedTopics, type);
                                if (topics != null && topics.size() > 0) {
                                    Response.Topic lastTopic = topics.get(topics.size() - 1);
                                    // Paging continues after the last cached topic, so load-more
                                    // can follow cached data without a refresh first.
                                    cursorId = lastTopic.id;

                                    topicList.clear();
                                    addTopics(topics);

                                    releaseCountText.setText(String
                                            .format(getResources().getString(R.string.release_count), String.valueOf(topics.size())));
                                    footerAdapter.notifyDataSetChanged();
                                    // Staleness is judged from the first cached topic's
                                    // createdTime, in seconds. E.g. created 40 minutes ago gives
                                    // 2400 > 1800, so a network refresh runs; 10 minutes ago gives
                                    // 600, so only the spinner stops.
                                    long time = TimaUtil.string2Millis(topics.get(0).createdTime) / 1000;
                                    boolean pastTimeFlag = (System.currentTimeMillis() / 1000 - time) > 30 * 60;
                                    if (pastTimeFlag) {
                                        fetchTopics(refreshType);
                                    } else {
                                        swipeRefresh.setRefreshing(false);
                                    }
                                } else {
                                    // A cache that parses to null or an empty list falls back to a
                                    // network refresh, as does an empty cache string below.
                                    fetchTopics(refreshType);
                                }
                            } else {
                                fetchTopics(refreshType);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sets footer status 1 first; a load-more already running is then ignored inside fetchTopics.
     */
    private void loadMore() {
        footerAdapter.setStatus(1);
        fetchTopics(loadMoreType);
    }

    public void fetchTopics(final int type) {
        if (!isAdded()) {
            Log.d(tag, "Fragment is gone!");
            return;
        }

        // On the user's own page without login no request is made. It shows the prompt, sets
        // needsReload so onResume retries, and sets showingError so a tap opens login. Another
        // user's page is requested whether or not anyone is logged in.
        if (!SnsUtils.isLoggedIn() && !isOtherHomePage) {
            needsReload = true;
            swipeRefresh.setRefreshing(false);
            releaseCountText.setText(String.format(getResources()
                    .getString(R.string.release_count), String.valueOf(0)));
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(1124663413));
            showingError = true;
        } else {
            needsReload = false;
            noDataText.setText(getResources().getString(R.string.no_share));
            showingError = false;

            if (type == refreshType) {
                swipeRefresh.setRefreshing(true);
                cursorId = 0;
            }

            if (type == loadMoreType) {
                // A load-more while another is pending returns before any request; loadingMore
                // stays true until the pending one answers.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
            }

            Request.GetUserTopicList request = new Request.GetUserTopicList();
            if (isOtherHomePage) {
                request.userId = userId;
            } else {
                request.userId = SnsUtils.getUserId2();
            }
            request.cursorId = cursorId;
            // Page size 10 matches the dataCount threshold in onSuccess that marks the last page.
            request.pageSize = 10;

            CommunityApi.getInstance().getUserTopicList(request, new ApiCallback2<Response.GetUserInfoList>() {
                @Override
                public void onSuccess(Response.GetUserInfoList result, boolean isFromCache) {
                    // loadingMore is cleared before the activity check so that even a discarded
                    // response unblocks later load-more.
                    if (type == loadMoreType) {
                        loadingMore = false;
                    }

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    SnsUtils.putSpBoolean("notify_me_key", false);
                    showingError = false;

                    // A dataCount below 10 is taken as the last page: 7 sets noMoreData and footer
                    // status 3, while 10 gives status 0. A null result or topic counts as more
                    // data.
                    if (result != null && result.topic != null && result.topic.dataCount < 10) {
                        noMoreData = true;
                        footerAdapter.setStatus(3);
                    } else {
                        noMoreData = false;
                        footerAdapter.setStatus(0);
                    }

                    // Refresh and reload replace the list: clear it, move the cursor to the last
                    // new topic, add items, then show the empty layout only if nothing was added.
                    // An empty page leaves the cursor at the 0 set before the request.
                    if (type == refreshType || type == reloadType) {
                        if (result != null) {
                            swipeRefresh.setRefreshing(false);
                            if (topicList.size() > 0) {
                                topicList.clear();
                            }

                            if (result.topic != null && result.topic.data != null && result.topic.data.size() > 0) {
                                Response.Topic lastTopic = result.topic.data.get(result.topic.data.size() - 1);
                                cursorId = lastTopic.id;
                            }

                            addResponseTopics(result);

                            if (topicList.size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (type == loadMoreType) {
                        // Load-more appends and then advances the cursor; an empty page leaves the
                        // cursor where it was.
                        if (result != null) {
                            addResponseTopics(result);
                            if (result.topic != null && result.topic.data != null && result.topic.data.size() > 0) {
                                Response.Topic lastTopic = result.topic.data.get(result.topic.data.size() - 1);
                                cursorId = lastTopic.id;
                            }
                        }
                    }

                    // footerAdapter wraps topicAdapter, so notifying it redraws both the topics
                    // and the footer.
                    footerAdapter.notifyDataSetChanged();

                    if (result != null && result.topic != null) {
                        // The server's dataTotalCount becomes releaseCount, the value
                        // onActivityResult lowers on a delete.
                        releaseCount = result.topic.dataTotalCount;
                        releaseCountText.setText(String.format(getResources()
                                .getString(R.string.release_count), String.valueOf(result.topic.dataTotalCount)));

                        FragmentActivity activity = getActivity();
                        // When hosted by OtherShareActivity, the same response also fills the
                        // profile header.
                        if (activity instanceof OtherShareActivity) {
                            ((OtherShareActivity) activity).showUserInfo(result.data.logoUrl, result.data.nickName, result.data.vipLevel, result.topic.dataTotalCount);
                        }
                    }

                }

                @Override
                public void onError(Response errorResponse) {
                    if (type == loadMoreType) {
                        loadingMore = false;
                    }
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // showingError is reset first; the error callback sets it again along with the
                    // message, and only while the fragment is visible to the user.
                    showingError = false;
                    if (type == refreshType || type == reloadType) {
                        swipeRefresh.setRefreshing(false);
                        if (topicList.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataText.setText(getResources().getString(R.string.no_share));
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } else if (type == loadMoreType) {
                        // A failed load-more returns the footer to status 0 and keeps the list as
                        // it was.
                        footerAdapter.setStatus(0);
                    }

                    footerAdapter.notifyDataSetChanged();

                    if (userVisible) {
                        ErrorHandler.showErrorWithCallback(getActivity(), errorResponse, null, new ErrorHandler.ErrorCallback() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                noDataText.setText(errorMsg);
                                showingError = true;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same trigger as a bottom-reached check: idle, last position fully visible, last step
     * downward, plus noMoreData false. Footer status 1 is set here and again in loadMore.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private boolean scrolledDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager
                    .findLastCompletelyVisibleItemPosition() == layoutManager
                    .getItemCount() - 1 && scrolledDown && !noMoreData) {
                footerAdapter.setStatus(1);
                loadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledDown = dy > 0;
        }
    };

    /**
     * A null response or topic block adds nothing.
     */
    public void addResponseTopics(Response.GetUserInfoList userInfoList) {
        if (userInfoList != null && userInfoList.topic != null) {
            addTopics(userInfoList.topic.data);
        }
    }

    /**
     * Each topic with a non-null mediaType becomes a MyShareTopicItem appended to topicList, and
     * topics with a null mediaType are skipped. picCount is the number of media entries. An exact
     * PICTURE match gives PICTURE; anything else gives VIDEO, with the duration taken from the
     * first media entry if there is one. With null mediaInfos the item is still added, with type,
     * picCount and duration left at MyShareTopicItem's defaults.
     */
    public void addTopics(List<Response.Topic> topics) {
        if (topics == null || topics.size() <= 0) {
            return;
        }

        int size = topics.size();
        for (int i = 0; i < size; i++) {
            Response.Topic topic = topics.get(i);

            String mediaType = topic.mediaType;
            if (mediaType != null) {
                MyShareTopicItem myShareTopicItem = new MyShareTopicItem();
                myShareTopicItem.setUserTopicData(topic);
                List<Response.MediaInfo> mediaInfoList = topic.mediaInfos;

                if (mediaInfoList != null) {
                    myShareTopicItem.picCount = mediaInfoList.size();
                    if (mediaType.equals(pictureType)) {
                        myShareTopicItem.type = MyShareTopicItem.MediaType.PICTURE;
                    } else {
                        myShareTopicItem.type = MyShareTopicItem.MediaType.VIDEO;
                        if (mediaInfoList.size() > 0) {
                            myShareTopicItem.videoDuration = mediaInfoList.get(0).duration;
                        }
                    }
                }

                topicList.add(myShareTopicItem);
            }
        }
    }

}
