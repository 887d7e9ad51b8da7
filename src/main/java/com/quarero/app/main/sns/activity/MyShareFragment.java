/*
 * Shows a user's shared topics in a two-column grid, with pull-to-refresh and cursor-based paging
 * of 10 topics per request. onViewCreated builds the views and calls refreshData, which reads the
 * isOther and user id arguments. Another user's page is fetched from the server at once. The
 * signed-in user's page is first filled from a JSON cache on a worker thread, and is fetched again
 * when the cache is empty or its first topic was created more than half an hour ago. loadData runs
 * every fetch in one of three modes, and its callbacks update topicItems, cursorId, noMoreData and
 * the load-more footer. onDestroy writes up to ten of the user's own topics back under the key
 * loadCachedTopics reads.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.main.sns.adapter.LoadMoreAdapterWrapper;
import com.quarero.app.main.sns.adapter.MyShareAdapter;
import com.quarero.app.main.sns.dao.api.ApiCallback;
import com.quarero.app.main.sns.dao.api.ApiManager;
import com.quarero.app.main.sns.dao.api.bean.Request;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.cache.CacheManager;
import com.quarero.app.main.sns.entity.MyShareTopicItem;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.app.main.sns.utils.ApiErrorCodeChecker;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的分享或者别人的分享，传入参数判断
 */
public class MyShareFragment extends Fragment implements View.OnClickListener {

    /**
     * Has the same value as TOPIC_REQUEST_CODE, so a topic screen started with either code is
     * handled by onActivityResult.
     */
    public static final int REQUEST_TOPIC_INFO = 10;// 话题

    /**
     * onActivityResult only acts on results returned under this code.
     */
    private static final int TOPIC_REQUEST_CODE = 10;

    private String logTag = "MyShareFragment";

    private RelativeLayout noDataLayout;      // 无数据层

    private TextView noDataText;              // 列表为空展示加载错误信息

    // 发布数量
    private TextView releaseCountText;

    private MyShareAdapter adapter;

    // 下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapterWrapper loadMoreWrapper;

    /**
     * The list handed to MyShareAdapter. setData only appends to it, so the INIT, REFRESH and
     * cache paths clear it first to replace its contents.
     */
    private List<MyShareTopicItem> topicItems = new ArrayList<>();

    /**
     * Set when a page returns fewer than 10 topics. The scroll listener then stops requesting
     * pages until a full page arrives again.
     */
    private boolean noMoreData = false;

    /**
     * Makes sure only one LOAD_MORE request is in flight. Both callbacks clear it before any early
     * return, so a closed activity cannot leave it stuck at true.
     */
    private boolean loadingMore = false;

    /**
     * Sent as the request cursor. After each non-empty page it holds the id of that page's last
     * topic, and 0 asks for the first page.
     */
    public long cursorId = 0;       // 最后一条id
    /**
     * The total shown in the release count. It is set from dataTotalCount or the cached list size,
     * and lowered by one when a topic comes back deleted.
     */
    public long count = 0;

    /**
     * The three modes loadData takes. INIT shows the spinner and resets the cursor, REFRESH relies
     * on its caller having set cursorId to 0, and LOAD_MORE continues from the current cursor.
     */
    public int INIT = 1;
    public int REFRESH = 2;
    public int LOAD_MORE = 3;

    /**
     * Read from the arguments in refreshData. When true, the list comes from shareUerId instead of
     * the signed-in user, and nothing is cached on destroy.
     */
    public boolean isOther = false;//是否是他人首页
    /**
     * Updated by setUserVisibleHint. onFailed shows server error messages only while this is true.
     */
    public boolean isShow = false;

    /**
     * Lets a tap on the empty layout open the login screen. The not-logged-in prompt and the error
     * handler set it, and other load paths clear it.
     */
    public boolean noDataClick = false;
    /**
     * Set when the own page cannot load because nobody is logged in, so onResume calls refreshData
     * again later.
     */
    public boolean needRefresh = false;

    public long shareUerId;

    private RelativeLayout releaseCountLayout;

    /**
     * Only PICTURE is compared in setData. Every other non-null mediaType is treated as video.
     */
    public String VIDEO = "VIDEO";
    public String PICTURE = "PICTURE";

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment. loadCachedTopics uses it to bring cache results back from its worker thread.
     */
    private Handler handler = new Handler();


    /**
     * Paging fires only when scrolling stops, the last item is fully visible and the latest scroll
     * step moved downward. Nothing is requested once noMoreData is set.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private boolean scrolledDown;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 判断是否停止滚动
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
                int itemCount = manager.getItemCount();
                // The manager's item count includes whatever the wrapper adds. With 20 rows in
                // total, paging starts only when row 19 is fully visible.
                if (lastCompletelyVisibleItemPosition == itemCount - 1 && scrolledDown) {
                    if (!noMoreData) {
                        loadMoreWrapper.setLoadState(1);
                        loadNextPage();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the most recent step counts, so a final upward nudge blocks loading even after
            // a long downward scroll.
            scrolledDown = dy > 0;
        }
    };

    private void initView(View view) {
        noDataLayout = view.findViewById(R.id.no_data_rl);
        releaseCountLayout = view.findViewById(R.id.my_release_count_rl);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);  //下拉刷新
        releaseCountText = view.findViewById(R.id.release_count_tv);
        noDataText = view.findViewById(R.id.no_data_tv);

        // The count row starts hidden. The count text itself is still updated by every load path.
        releaseCountLayout.setVisibility(View.GONE);

        // Taps reach onClick, which acts only while noDataClick is set.
        noDataLayout.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is wrapped and the wrapper is what the RecyclerView shows, so list changes
        // are announced through loadMoreWrapper.notifyDataSetChanged.
        adapter = new MyShareAdapter(getActivity(), topicItems);
        adapter.setFragment(this);
        loadMoreWrapper = new LoadMoreAdapterWrapper(adapter);
        recyclerView.setAdapter(loadMoreWrapper);
        recyclerView.addOnScrollListener(scrollListener);
        // Tapping the footer requests the next page directly, without the scroll listener's
        // end-of-list and noMoreData checks.
        loadMoreWrapper.setOnClickLoadMore(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh always restarts from the first page.
                        cursorId = 0;
                        loadMoreWrapper.setLoadState(3);
                        loadData(REFRESH);
                    }
                });
    }

    /**
     * Shows the spinner, then reads the cached JSON on a new thread and handles it on the
     * handler's thread. There it either shows the cached topics and stops the spinner, or falls
     * through to loadData(INIT).
     */
    private void loadCachedTopics() {
        swipeRefreshLayout.setRefreshing(true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This key must match the one onDestroy saves under: the user id concatenated
                    // with the user name.
                    String key = SnsUtils.getUserId() + SnsUtils.getUserName();
                    // The cache read runs on the worker thread, off the thread that owns the
                    // views.
                    final String cached = CacheManager.getInstance().load(key);
                    handler.post(new Runnable() {
						@Override
						public void run() {
							// The fragment may be detached by the time this runs, and then its
							// views and resources must not be touched.
							if (!isAdded()) {
								return;
							}
							if (!TextUtils.isEmpty(cached)) {
                                Gson gson = new Gson();
                                List<Response.Topic> userTopicDataList = gson.fromJson(cached, new TypeToken<List<Response.Topic>>(){}.getType());
                                if (userTopicDataList != null && userTopicDataList.size() > 0) {
                                    // 记录最后一条id
                                    cursorId = userTopicDataList.get(userTopicDataList.size() - 1).id;
                                    count = userTopicDataList.size();
                                    // setData appends, so the old list is cleared first to avoid
                                    // doubling the items.
                                    topicItems.clear();
                                    setData(userTopicDataList);
                                    releaseCountText.setText(String.format(MyShareFragment.this.getResources().getString(R.string.release_count), String.valueOf(userTopicDataList.size())));
                                    loadMoreWrapper.notifyDataSetChanged();
                                    // 解析时间
                                    long releaseTimeSec = TimaUtil.string2Millis(userTopicDataList.get(0).createdTime) / 1000;
                                    long currentTimeSec = System.currentTimeMillis() / 1000;
                                    // 超过半小时，则重新获取首页数据
                                    if ((currentTimeSec - releaseTimeSec) > (30 * 60)) {
                                        loadData(INIT);
                                    } else {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                } else {
                                    // The cache parsed to nothing usable, so the list comes from
                                    // the server.
                                    loadData(INIT);
                                }
                            } else {
                                loadData(INIT);
                            }
						}
					});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // The footer is put into state 1 before the request, which loadData may then skip while
        // another page is loading.
        loadMoreWrapper.setLoadState(1);
        loadData(LOAD_MORE);
    }

    /**
     * Pass the arguments through this factory: refreshData reads them, and missing values mean the
     * user's own page with user id 0.
     */
    public static MyShareFragment newInstance(boolean _isOther, long _userId) {
        // A fresh fragment with both values in its arguments. refreshData reads them back under
        // the same ExtraKey names.
        MyShareFragment fragment= new MyShareFragment();//每次都创建
        Bundle bundle = new Bundle();
        bundle.putBoolean(ExtraKey.IS_OTHER_HOME_PAGE.toString(), _isOther);
        bundle.putLong(ExtraKey.USER_ID.toString(), _userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 立即刷新数据
    private void refreshData() {
        // Without arguments, or for the own page, the cache is tried first. Another user's page
        // always goes straight to the server.
        try {
            //他人的分享
            Bundle bundle = getArguments();
            if (bundle == null){
                loadCachedTopics();
            } else {
                isOther = bundle.getBoolean(ExtraKey.IS_OTHER_HOME_PAGE.toString(), false);
                shareUerId = bundle.getLong(ExtraKey.USER_ID.toString(), 0);

                if (isOther){
                    loadData(INIT);
                }else {
                    loadCachedTopics();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resets the shown count to 0 after the loads are started. The cache path and a successful
        // response set it again when their results are handled.
        releaseCountText.setText(String.format(MyShareFragment.this.getResources().getString(R.string.release_count), String.valueOf(0)));
    }

    /**
     * These static accessors give callers that hold the fragment its private fields. loadData's
     * callbacks go through the list, empty-layout and text ones as well.
     */
    public static LoadMoreAdapterWrapper getLoadMoreWrapper(MyShareFragment fragment) {
        return fragment.loadMoreWrapper;
    }

    public static TextView getReleaseCountText(MyShareFragment fragment) {
        return fragment.releaseCountText;
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(MyShareFragment fragment) {
        return fragment.swipeRefreshLayout;
    }

    public static Handler getHandler(MyShareFragment fragment) {
        return fragment.handler;
    }

    public static boolean isNoMoreData(MyShareFragment fragment) {
        return fragment.noMoreData;
    }

    /**
     * Stores the flag and returns the value just stored.
     */
    public static boolean setNoMoreData(MyShareFragment fragment, boolean noMoreData) {
        fragment.noMoreData = noMoreData;
        return fragment.noMoreData;
    }

    public static List getTopicItems(MyShareFragment fragment) {
        return fragment.topicItems;
    }

    public static RelativeLayout getNoDataLayout(MyShareFragment fragment) {
        return fragment.noDataLayout;
    }

    public static TextView getNoDataText(MyShareFragment fragment) {
        return fragment.noDataText;
    }

    /**
     * Checks attachment and login, sets up the spinner and cursor for the mode, and requests 10
     * topics after cursorId for the chosen user. The callbacks merge the result into topicItems
     * and update the footer, count and empty layout.
     */
    public void loadData(final int mode) {
        // Callbacks can arrive after the fragment is detached; this guard keeps them from touching
        // views or resources.
        if (!isAdded()) {
            LogUtils.d(logTag, "Fragment is gone!");
            return;
        }
        //初次登陆展示无数据
        if (!SnsUtils.isLogin() && !isOther) {
            needRefresh = true;
            swipeRefreshLayout.setRefreshing(false);
            releaseCountText.setText(String.format(MyShareFragment.this.getResources().getString(R.string.release_count), String.valueOf(0)));
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(com.quarero.app.dr.ark.R.string.not_login));
            noDataClick = true;
            return;
        }
        // A logged-in load resets the prompt state, so the empty layout shows the no-share text
        // and ignores taps until an error handler says otherwise.
        needRefresh = false;
        noDataText.setText(getResources().getString(R.string.no_share));
        noDataClick = false;
        // Only INIT shows the spinner and resets the cursor; LOAD_MORE keeps the current cursor.
        if (mode == INIT) {  // 初次加载显示进度动画
            swipeRefreshLayout.setRefreshing(true);
            cursorId = 0;
        }

        // A second LOAD_MORE while one is pending returns here. Two quick scroll stops therefore
        // send one request, not two.
        if (mode == LOAD_MORE) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }

        // The user id comes from the arguments for another user's page, or from the session for
        // the own page. The cursor and page size match the 10-item paging rule.
        Request.GetUserTopicList requestGetUserTopicList = new Request.GetUserTopicList();
        if (isOther) {  //他人的分享
            requestGetUserTopicList.userId = shareUerId;
        } else {       //我的分享
            requestGetUserTopicList.userId = SnsUtils.getUserId();
        }
        requestGetUserTopicList.cursorId = cursorId;
        requestGetUserTopicList.pageSize = 10;

        ApiManager.getInstance().getUserInfoList(requestGetUserTopicList, new ApiCallback<Response.GetUserInfoList>() {
            @Override
            public void onSuccess(final Response.GetUserInfoList rs, boolean cache) {
                if (mode == LOAD_MORE) {
                    loadingMore = false;
                }
                // Stops before touching views if the host activity is gone or closing. loadingMore
                // was already reset above.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A successful load clears the flag that onResume checks, so the list is not
                // reloaded again on the next resume.
                SnsUtils.putBoolean("notify_me_key", false);
                noDataClick = false;
                // Pages are requested 10 at a time. A page holding fewer than 10 marks the end of
                // the list and load state 3; any other page re-enables paging with state 0.
                if (rs != null && rs.topic != null && rs.topic.dataCount < 10) {
                    setNoMoreData(MyShareFragment.this, true);
                    loadMoreWrapper.setLoadState(3);
                } else {
                    setNoMoreData(MyShareFragment.this, false);
                    loadMoreWrapper.setLoadState(0);
                }
                // INIT and REFRESH replace the list, and an empty result shows the empty layout.
                // LOAD_MORE appends without touching it.
                if (mode == INIT || mode == REFRESH) {
                    if (rs != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        // 清空原始数据
                        if (getTopicItems(MyShareFragment.this).size() > 0) {
                            getTopicItems(MyShareFragment.this).clear();
                        }
                        // The last item's id becomes the cursor for the next page. A cursor of 0
                        // requests the first page.
                        if (rs.topic != null && rs.topic.data != null && rs.topic.data.size() > 0) { // 记录最后一条id
                            Response.Topic lastTopic = rs.topic.data.get(rs.topic.data.size() - 1);
                            cursorId = lastTopic.id;
                        }
                        setListData(rs);
                        // 无数据布局
                        if (getTopicItems(MyShareFragment.this).size() == 0) {
                            getNoDataLayout(MyShareFragment.this).setVisibility(View.VISIBLE);
                        } else {
                            getNoDataLayout(MyShareFragment.this).setVisibility(View.GONE);
                        }
                    }
                } else if (mode == LOAD_MORE) {
                    if (rs != null) {
                        // Appended after the current items, then the cursor moves to the new
                        // page's last topic.
                        setListData(rs);
                        // 记录最后一条id
                        if (rs.topic != null && rs.topic.data != null && rs.topic.data.size() > 0) {
                            Response.Topic lastTopic = rs.topic.data.get(rs.topic.data.size() - 1);
                            cursorId = lastTopic.id;
                        }
                    }
                }
                loadMoreWrapper.notifyDataSetChanged();
                // The count comes from the server's dataTotalCount rather than from the loaded
                // size. For example, 23 topics read 23 even though only 10 are loaded.
                if (rs != null && rs.topic != null) {
                    count = rs.topic.dataTotalCount;
                    releaseCountText.setText(String.format(MyShareFragment.this.getResources().getString(R.string.release_count), String.valueOf(rs.topic.dataTotalCount)));
                    // 更新OtherShareActivity头部数据
                    FragmentActivity activity = getActivity();
                    // When hosted by OtherShareActivity, the same response also fills that
                    // screen's header with the user's logo, nickname, VIP level and topic total.
                    if (activity instanceof OtherShareActivity) {
                        OtherShareActivity otherShareActivity = (OtherShareActivity) activity;
                        otherShareActivity.refreshHeader(rs.data.logoUrl, rs.data.nickName, rs.data.vipLevel, rs.topic.dataTotalCount);
                    }
                }
            }

            @Override
            public void onFailed(Response rs) {
                // Resets the guard first so a later scroll can retry the page.
                if (mode == LOAD_MORE) {
                    loadingMore = false;
                }
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                noDataClick = false;
                if (mode == INIT || mode == REFRESH) {
                    swipeRefreshLayout.setRefreshing(false);
                    // 无数据布局
                    if (getTopicItems(MyShareFragment.this).size() == 0) {
                        getNoDataLayout(MyShareFragment.this).setVisibility(View.VISIBLE);
                        getNoDataText(MyShareFragment.this).setText(getResources().getString(R.string.no_share));
                    } else {
                        getNoDataLayout(MyShareFragment.this).setVisibility(View.GONE);
                    }
                } else if (mode == LOAD_MORE) {
                    // LOAD_MORE failures put the footer back to state 0, the same state a full
                    // page gives, so paging stays available.
                    loadMoreWrapper.setLoadState(0);
                }
                loadMoreWrapper.notifyDataSetChanged();
                // Error messages are shown only while the fragment is visible to the user. The
                // handler also makes the empty layout tappable.
                if (isShow) {
                    ApiErrorCodeChecker.check(getActivity(), rs, null, new ApiErrorCodeChecker.ErrorHandleInterface() {
                        @Override
                        public void errorHandle(String errorCode, String errorMessage) {
                            getNoDataText(MyShareFragment.this).setText(errorMessage);
                            noDataClick = true;
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up later in onViewCreated through initView.
        return inflater.inflate(R.layout.fragment_my_share, container, false);
    }

    @Override
    public void onDestroy() {
        // Caches at most the first 10 own topics as JSON. With 25 loaded, items 0 to 9 are saved
        // under the user id plus user name key that loadCachedTopics reads.
        super.onDestroy();

        // 保存
        if (!isOther && topicItems.size() > 0) {
            int len = topicItems.size();
            if (len > 10) {
                len = 10;
            }
            List<Response.Topic> topics = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                topics.add(topicItems.get(i).getUserTopicData());
            }
            Gson gson = new Gson();
            String key = SnsUtils.getUserId() + SnsUtils.getUserName();
            CacheManager.getInstance().save(key, gson.toJson(topics));
        }

    }

	/**
	 * A true notify_me_key forces a full INIT reload, and onSuccess sets it back to false.
	 * Otherwise refreshData runs again only when an earlier load stopped at the login check.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(logTag, " onResume");

        //判断是否有数据更新
        boolean isNotify =  SnsUtils.getBoolean("notify_me_key", false);
        if(isNotify){
            loadData(INIT);
        }else if(needRefresh){
            refreshData();
        }
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtils.d(logTag, " onViewCreated");
		// The views must exist before refreshData writes to them.
		initView(view);
		refreshData();
        // Cleared right after refreshData. A login check reached later through the cache path's
        // posted loadData can set it again.
        needRefresh = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stored for onFailed, which shows error messages only while this is true.
		this.isShow = isVisibleToUser;
		LogUtils.d(logTag, " isShow:" + isShow);
	}

	@Override
	public void onClick(View v) {
		// Tapping the empty layout opens login only after a prompt or an error handler has set
		// noDataClick.
		if (v.getId() == R.id.no_data_rl && noDataClick) {
            // The login screen is opened through Small.openUri with the login/main path.
            Small.openUri("login/main" ,this.getContext());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(logTag, "..........requestCode:" + requestCode + ", resultCode:" + resultCode);
		// When a topic comes back marked as deleted, its item is removed and the shown count is
		// lowered by one. The list is redrawn whenever a matching id is found.
		if (resultCode == Activity.RESULT_OK && requestCode == TOPIC_REQUEST_CODE) {
			if (data == null) {
				return;
			}
			TopicItem topic = data.getParcelableExtra("topic");
			if (topic == null || topicItems == null) {
				return;
			}
			// 删除当前话题
			MyShareTopicItem item = null;
			// Finds the first item whose topic id equals the returned topic's id. The removal
			// happens after the loop, so the iterator is not disturbed.
			Iterator<MyShareTopicItem> iterator = topicItems.iterator();
			while (iterator.hasNext()) {
				MyShareTopicItem candidate = iterator.next();
				if (candidate.getUserTopicData().id == topic.getId()) {
					item = candidate;
					break;
				}
			}
			if (item != null) {
				if (topic.isDelete()) {
					topicItems.remove(item);
					// Lowers count by one and shows it. With 12 shown, deleting one topic makes
					// the count read 11.
					count--;
					releaseCountText.setText(String.format(MyShareFragment.this.getResources().getString(R.string.release_count), String.valueOf(count)));
				}
                // Redraws for any matched topic, whether or not it was deleted.
                loadMoreWrapper.notifyDataSetChanged();
			}
		}
	}


	/**
	 * Appends to topicItems without clearing it, and skips topics whose mediaType is null. Any
	 * mediaType other than PICTURE is treated as VIDEO and takes its duration from the first media
	 * entry. When mediaInfos is null, the item is added with its default type and picture count.
	 */
	public void setData(List<Response.Topic> userTopicDataList) {
		if (userTopicDataList != null && userTopicDataList.size() > 0) {
			int len = userTopicDataList.size();

            for (int i = 0; i < len; i++) {
                Response.Topic topic = userTopicDataList.get(i);
                String mediaType = topic.mediaType;
                if (mediaType == null) {
                    continue;
                }

                MyShareTopicItem item = new MyShareTopicItem();
                item.setUserTopicData(topic);

                List<Response.MediaInfo> mediaInfoList = topic.mediaInfos;
                if (mediaInfoList != null) {
                    // picCount is the number of media entries even for video topics.
                    item.picCount = mediaInfoList.size();
                    if (mediaType.equals(PICTURE)) {
                        item.type = MyShareTopicItem.MediaType.PICTURE;
                    } else {
                        item.type = MyShareTopicItem.MediaType.VIDEO;
                        // An empty media list leaves the video duration at its default.
                        if (mediaInfoList.size() > 0) {
                            Response.MediaInfo mediaInfo = mediaInfoList.get(0);
                            item.videoDuration = mediaInfo.duration;
                        }
                    }
                }
                topicItems.add(item);
            }
        }
    }

    /**
     * A null response adds nothing.
     */
    public void setListData(Response.GetUserInfoList rs) {
        // Hands the response's topic data to setData.
        if (rs != null && rs.topic != null) {
            setData(rs.topic.data);
        }
    }
}
