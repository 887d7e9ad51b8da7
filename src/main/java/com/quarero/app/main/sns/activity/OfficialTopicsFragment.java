/*
 * Shows a pull-to-refresh, paged list of topics and plays inline videos in it. The list itself
 * lives in the TopicCacheManager singleton. Refresh, the first load and load-more all go through
 * loadTopics, which uses loadState to allow one request at a time. The response listener replaces
 * or appends to the shared list, then posts a message to handler, which refreshes the adapter and
 * footer and sets loadState back to Normal. When scrolling stops, the next page may be requested
 * and autoPlayVideo starts a delayed download-then-play through VideoDownloadTask; turning to
 * landscape hands a playing video to VideoPlayerActivity, whose result restores its position.
 */
package com.quarero.app.main.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.adapter.LoadMoreAdapterWrapper;
import com.quarero.app.main.sns.adapter.TopicsOfficialAdapter;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.dao.cache.TopicDownloadManager;
import com.quarero.app.main.sns.dao.cache.TopicListResponseListener;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.app.main.sns.utils.ApiErrorCodeChecker;
import com.quarero.app.main.sns.view.videoplayer.OrientationDetector;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.util.TimaUtils;

import java.util.LinkedList;

/**
 * 官方话题列表Fragment
 */

public class OfficialTopicsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "OfficialTopicsFragment";

    /**
     * Request code for the topic detail screen; onActivityResult reads its "topic" extra and
     * replaces or removes the item at adapter.startActivityPosition.
     */
    public static final int REQUEST_TOPIC_INFO_CODE = 111;
    /**
     * Used by startVideoPlayerActivity; the result carries "position" and "playState", which are
     * applied back to currentVideoPlayer.
     */
    private static final int REQUEST_VIDEO_PLAYER_CODE = 222;
    // 数据请求结果的消息Id
    private static final int MSG_LOAD_SUCCESS = 1;
    private static final int MSG_LOAD_ERROR = 2;
    /**
     * No sender of this message appears here; the handler only refreshes the adapter for it.
     */
    private static final int MSG_AD_RESPONSE=3;
    private TopicsOfficialAdapter adapter; // 话题列表的适配器
    private LoadMoreAdapterWrapper loadMoreWrapper; // 加载更多的适配器
    private SwipeRefreshLayout refreshLayout; // 刷新布局
    private RecyclerView recyclerView; // 列表RecyclerView
    private RelativeLayout noTopicsLayout; // 无内容提示布局
    private Context context; // 上下文Context
    /**
     * Category id sent with every request from this fragment; it is never changed here.
     */
    private int categoryId = 1;
    /**
     * A response shorter than this ends paging, e.g. a page of 7 items sets noMoreData and footer
     * state 2.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * 最后一次请求，返回时的Cursor值
     */
    public long currentCursorId = 0;
    /**
     * 记录当前列表加载数据的状态，数据加载完毕后，再继续加载下一轮
     */
    private LoadState loadState = LoadState.Normal;

    /**
     * 放当前滑动过程中，前一个播放器，用于在手指滑动过程中，快速的停止播放
     */
    private VideoViewPlayer previousVideoPlayer;
    /**
     * 有可能是全屏播放，也有可能半屏播放，通过引用，来操作当前的播放器的播放状态
     */
    private VideoViewPlayer currentVideoPlayer;

    /**
     * 当前话题列表的排序方式
     */
    private Type sortType = Type.New;

    /**
     * 话题列表排序方式
     */

    public enum Type {
        /**
         * Hot pages continue from the last item's getCursorId(), New pages from its getId(); see
         * loadNextPage.
         */
        Hot, // 最热
        New // 最新
    }

    /**
     * 官方话题列表，数据加载的状态
     */
    public enum LoadState {
        /**
         * loadTopics accepts a request only in Normal; Refreshing or Loading is set when a request
         * starts and handler resets it to Normal on success or error.
         */
        Normal, // 正常状态
        Refreshing, // 刷新状态
        Loading // 加载状态
    }

    /**
     * 初始化列表控件，列表为空时请求第一页数据
     */
    private void setupViews() {
        // 刷新布局
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);

        // 列表RecyclerView设置
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the list held by TopicCacheManager, and the load callbacks change
        // that same list before handler calls notifyDataSetChanged.
        adapter = new TopicsOfficialAdapter(context, getTopicList());
        adapter.setFragment(this);
        adapter.setVideoPlayerStartListener(videoPlayerStartListener);
        // The wrapper adds the footer row; this class sets its state to 3 before the first load, 1
        // while loading the next page, 0 after a load and 2 when a short page arrives.
        loadMoreWrapper = new LoadMoreAdapterWrapper(adapter);
        recyclerView.setAdapter(loadMoreWrapper);
        // On scroll idle, scrollListener may load the next page and always runs autoPlayVideo.
        recyclerView.addOnScrollListener(scrollListener);
        // 当加载数据失败后，底部提示区域，点击重新加载数据
        loadMoreWrapper.setOnClickLoadMore(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry from the footer; ignored while another request is running, because
                // loadTopics checks loadState.
                loadNextPage();
            }
        });


        // The detector is created here once but only listens between onResume and onPause.
        initOrientationDetector();

        // Requests the first page only when the shared list is empty, and only this first load
        // passes isUseCache true; e.g. returning with 20 cached items skips the request and sets
        // the footer to 0.
        if (getTopicList() == null || getTopicList().size() == 0) {
            loadMoreWrapper.setLoadState(3);
            refreshLayout.setRefreshing(true);
            // 话题列表数据的请求
            loadTopics(LoadState.Refreshing, PAGE_SIZE, categoryId, 0, true);
        } else {
            loadMoreWrapper.setLoadState(0);
        }
    }

    /**
     * 网络请求返回后，处理列表数据显示逻辑
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // The same list given to onSuccess, already merged into the cache; only its
                    // size is used below.
                    LinkedList<TopicItem> topicItems = (LinkedList<TopicItem>) msg.obj;
                    refreshLayout.setRefreshing(false);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // loadState still holds the state set by loadTopics, so it tells refresh from
                    // load-more; refresh clears noMoreData before the size check can set it again.
                    if (loadState == LoadState.Refreshing) {// 刷新
                        loadMoreWrapper.setLoadState(0);
                        noTopicsLayout.setVisibility(View.GONE);

                        noMoreData = false;
                    } else if (loadState == LoadState.Loading) {// 加载更多
                        loadMoreWrapper.setLoadState(0);
                    }
                    // e.g. a page of 4 with PAGE_SIZE 10 sets footer state 2, overriding the 0 set
                    // just above.
                    if (topicItems.size() < PAGE_SIZE) {
                        // 如果返回的数据，少于单页数据，则设置已经没有更多数据了
                        noMoreData = true;
                        loadMoreWrapper.setLoadState(2);
                    }
                    loadState = LoadState.Normal;
                    break;
                case MSG_LOAD_ERROR:
                    // obj is the errorCode from onFailure, which ApiErrorCodeChecker handles.
                    String responseString = (String) msg.obj;
                    refreshLayout.setRefreshing(false);
                    ApiErrorCodeChecker.check(context, responseString, null);
                    if (loadState == LoadState.Refreshing) {// 刷新
                        // The empty-list hint shows only when a failed refresh leaves the wrapper
                        // with no items at all.
                        if (recyclerView.getAdapter().getItemCount() == 0) {
                            noTopicsLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (loadState == LoadState.Loading) {// 加载更多
                        loadMoreWrapper.setLoadState(0);
                    }
                    loadState = LoadState.Normal;
                    break;
                case MSG_AD_RESPONSE:

                    adapter.notifyDataSetChanged();
                    LogUtils.e("carnet","MSG_RESPONSE_AD");

                default:
                    break;
            }
        }
    };

    /**
     * 判断当前列表是否已经没有更多数据了
     */
    private boolean noMoreData = false;

    /**
     * 请求网络，获取话题列表数据
     *
     * @param loadState  刷新状态或者加载状态
     * @param pageSize   每次加载的数据个数
     * @param categoryId 请求数据的类型Id, 1# 是官方话题
     * @param cursorId   游标
     */
    private void loadTopics(final LoadState loadState, final int pageSize, long categoryId, long cursorId, boolean isUseCache) {
        // 如果当前加载状态不正常，则直接返回
        if (this.loadState != LoadState.Normal) {
            return ;
        }
        // The new state is stored before the request starts, so a scroll or footer click during
        // the request returns early until handler resets it.
        this.loadState = loadState;

        // Refresh and the first load pass cursor 0; load-more passes the cursor chosen in
        // loadNextPage.
        requestTopicList(isUseCache, pageSize, categoryId, cursorId, new TopicListResponseListener() {
            @Override
            public void onSuccess(int dataCount, LinkedList<TopicItem> data) {

                LogUtils.d("OfficialTopicsFragment", " onSuccess. dataCount: " + dataCount + " data: " + data.size());

                // The shared list is changed inside the callback, before the message reaches
                // handler.
                if (loadState == LoadState.Refreshing) {// 刷新
                    responseSuccessByRefresh(data);
                } else if (loadState == LoadState.Loading) {// 加载更多
                    responseSuccessByLoad(data);
                }
                Message message = handler.obtainMessage();
                message.what = MSG_LOAD_SUCCESS;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                LogUtils.d("OfficialTopicsFragment", " onFailure. errorCode: " + errorCode + " errorMsg: " + errorMsg);
                Message message = handler.obtainMessage();
                message.what = MSG_LOAD_ERROR;
                // Only errorCode is passed on; errorMsg is only logged.
                message.obj = errorCode;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * 请求话题列表数据
     *
     * @param isUseCache 是否使用缓存中的数据
     */
    public void requestTopicList(boolean isUseCache, int pageSize, long categoryId, long cursorId, TopicListResponseListener listener) {
        // Passes every argument unchanged to TopicCacheManager, which calls back the listener.
        TopicCacheManager.getInstance().getOfficialTopicList(isUseCache, pageSize, categoryId, cursorId, listener);
    }

    /**
     * 获取官方话题列表
     *
     * @return 官方话题列表
     */
    public LinkedList<TopicItem> getTopicList() {
        // Every read and write of topics in this fragment goes through this singleton field.
        return TopicCacheManager.getInstance().officialTopicList;
    }

    /**
     * 下拉刷新成功后处理逻辑
     */
    public void responseSuccessByRefresh(LinkedList<TopicItem> data) {
        // Clears and refills the list in place, so anything holding this list sees the new page.
        TopicCacheManager.getInstance().officialTopicList.clear();
        TopicCacheManager.getInstance().officialTopicList.addAll(data);
    }

    /**
     * 加载更多的话题后处理逻辑
     */
    public void responseSuccessByLoad(LinkedList<TopicItem> data) {
        TopicCacheManager.getInstance().officialTopicList.addAll(data);
    }

    /**
     * 屏幕方向检测
     */
    private OrientationDetector orientationDetector;

    /**
     * 设置排序方式
     */
    public void setType(Type type) {
        // Only changes how loadNextPage picks the cursor; it doesn't reload the list.
        this.sortType = type;
    }

    /**
     * 加载下一页话题内容
     */
    private void loadNextPage() {

        // e.g. with New and a last item whose id is 580, the next request sends cursor 580; with
        // Hot it sends that item's cursorId; an empty list sends 0, like a refresh.
        if (getTopicList().size() > 0) {
            switch (sortType) {
                case Hot://最热
                    currentCursorId = getTopicList().get(getTopicList().size() - 1).getCursorId();
                    break;
                case New://最新
                    currentCursorId = getTopicList().get(getTopicList().size() - 1).getId();
                    break;
                default:
                    break;
            }
        } else {
            currentCursorId = 0;
        }
        loadTopics(LoadState.Loading, PAGE_SIZE, categoryId, currentCursorId, false);
        loadMoreWrapper.setLoadState(1);
    }

    /**
     * 设置全屏播放状态
     *
     * @param fullscreen        是否全屏
     * @param screenOrientation 播放视频时的屏幕方向
     */
    private void setFullscreen(final boolean fullscreen, final int screenOrientation) {
        LogUtils.d(TAG, " setFullscreen fullscreen: " + fullscreen + " screenOrientation: " + screenOrientation);
        // Only landscape calls pass true, and only a player that is playing is handed over.
        if (fullscreen) {
            if (currentVideoPlayer != null && currentVideoPlayer.isPlaying()) {
                String url = currentVideoPlayer.getUrl();
                int position = currentVideoPlayer.getCurrentPosition();
                // The video url comes from the player's plain tag and the thumbnail from the tag
                // under sns_video_thumbnailUrl.
                String thumbnailUrl = (String) currentVideoPlayer.getTag(R.id.sns_video_thumbnailUrl);

                long totalTime = currentVideoPlayer.getTotalTime();
                startVideoPlayerActivity(url, thumbnailUrl, position, currentVideoPlayer.getPlayState(), totalTime, screenOrientation);
            }
        }
    }

    /**
     * 如果用户离开当前Activity时，需要关闭正在播放的视频
     */
    public void pausePlayer() {
        // 停止播放当前正在播放的视频
        if (currentVideoPlayer != null && currentVideoPlayer.isPlaying()) {
            currentVideoPlayer.pausePlay();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is taken here because setupViews, which runs later in onViewCreated, builds
        // the layout manager, adapter and detector with it.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sns_fg_topics, container, false);
        refreshLayout = view.findViewById(R.id.swipeRefreshTopics);
        recyclerView = view.findViewById(R.id.recyclerView);
        noTopicsLayout = view.findViewById(R.id.rlNoTopics);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs the views found in onCreateView, so it can't move earlier.
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableOrientationDetector();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableOrientationDetector();
        // Stops playback while the fragment is paused, as setUserVisibleHint does when it is
        // hidden.
        pausePlayer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, " onActivityResult. requestCode: " + requestCode + " resultCode: " + resultCode);
        if (requestCode == REQUEST_TOPIC_INFO_CODE) {
            /**
             * 从话题详情页面返回时的消息
             */
            if (resultCode == Activity.RESULT_OK) {
                TopicItem topicItem = data.getParcelableExtra("topic");
                int startActivityPosition = adapter.startActivityPosition;
                LogUtils.d(TAG, " onActivityResult. topicItem: " + (topicItem == null ? null : topicItem.getId()));
                // The id check makes sure the saved position still holds the same topic, e.g. if a
                // refresh replaced the list and position 3 now holds another topic, nothing is
                // changed.
                if (topicItem != null
                        && getTopicList().size() > startActivityPosition
                        && getTopicList().get(startActivityPosition).getId() == topicItem.getId()) {
                    if (topicItem.isDelete()) {// 如果已经被删除掉了，则需要在列表中，移除该项内容
                        getTopicList().remove(startActivityPosition);
                    } else {
                        // Replaces the item at the same index with the edited copy returned by the
                        // detail screen.
                        getTopicList().remove(startActivityPosition);
                        getTopicList().add(startActivityPosition, topicItem);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        } else if (requestCode == REQUEST_VIDEO_PLAYER_CODE) {
            /**
             * 当视频播放页面，返回时的消息，返回时，需要加载视频当前的播放位置
             */
            if (resultCode == Activity.RESULT_OK) {
                int position = data.getIntExtra("position", 0);
                int playState = data.getIntExtra("playState", 0);
                LogUtils.d(TAG, " onActivityResult. video position: " + position + " playState: " + playState);
                // 0 is also the default when the extra is missing, so only a positive position is
                // restored.
                if (currentVideoPlayer != null && position > 0) {
                    currentVideoPlayer.setPlayState(playState, position);
                }
            }
        }
    }

    /**
     * 页面暂停时，关闭屏幕方向检测
     */
    private void disableOrientationDetector() {
        if (orientationDetector != null) {
            orientationDetector.disable();
        }
    }

    /**
     * 页面恢复时，开启屏幕方向检测
     */
    private void enableOrientationDetector() {
        if (orientationDetector != null) {
            orientationDetector.enable();
        }
    }

    /**
     * 初始化屏幕方向检测器
     */
    private void initOrientationDetector() {
        if (orientationDetector == null) {
            orientationDetector = new OrientationDetector(context);
            orientationDetector.setOrientationChangeListener(new OrientationDetector.OrientationChangeListener() {
                @Override
                public void onOrientationChanged(int screenOrientation, OrientationDetector.Direction direction) {
                    if (direction == OrientationDetector.Direction.PORTRAIT) {
                        // Portrait directions pass false, so setFullscreen does nothing for them;
                        // landscape passes true with 0 or 8, which startVideoPlayerActivity
                        // forwards as the screenOrientation extra.
                        setFullscreen(false, 1);
                    } else if (direction == OrientationDetector.Direction.REVERSE_PORTRAIT) {
                        setFullscreen(false, 7);
                    } else if (direction == OrientationDetector.Direction.LANDSCAPE) {
                        setFullscreen(true, 0);
                    } else if (direction == OrientationDetector.Direction.REVERSE_LANDSCAPE) {
                        setFullscreen(true, 8);
                    }
                }
            });
        }
    }

    /**
     * 当前Fragment可见时，回调的方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d(TAG, " setUserVisibleHint. isVisibleToUser: " + isVisibleToUser + " getTopicList().size: " + getTopicList().size());
        // Pauses the playing video when the fragment becomes hidden; becoming visible starts
        // nothing.
        if (!isVisibleToUser) {
            pausePlayer();
        }
    }


    /**
     * 自动播放视频
     */
    private void autoPlayVideo(RecyclerView parent) {

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();

        // Scans from the first completely visible row to the last visible one; the first fully
        // visible player found ends the method.
        for (int i = linearLayoutManager.findFirstCompletelyVisibleItemPosition(); i <= linearLayoutManager.findLastVisibleItemPosition(); i++) {
            LogUtils.d(TAG, "autoPlayVideo first: " + linearLayoutManager.findFirstCompletelyVisibleItemPosition() + " last: " + linearLayoutManager.findLastVisibleItemPosition());
            //如果在列表中, 同时也有播放视频控制器
            View itemView = linearLayoutManager.findViewByPosition(i);
            if (itemView != null && itemView.findViewById(R.id.videoViewPlayer) != null) {

                final VideoViewPlayer videoPlayer = (VideoViewPlayer) itemView.findViewById(R.id.videoViewPlayer);
                // 获取当前播放器可见的矩形区域
                Rect rect = new Rect();
                // Gets the player's visible part in its own coordinates; it counts as fully
                // visible only when top is 0 and bottom equals its height, e.g. a 300 px player
                // with 40 px hidden at the top gives top 40 and is skipped.
                videoPlayer.getLocalVisibleRect(rect);
                // 获取播放器的高度
                int listItemHeight = videoPlayer.getHeight();
                LogUtils.d(TAG, " autoPlayVideo getVisibility:" + videoPlayer.getVisibility() + " i: " + i + " rect.top: " + rect.top + " rect.bottom: " + rect.bottom + " videoViewHeight: " + listItemHeight);
                // 播放器完全可见时
                if (videoPlayer.getVisibility() == View.VISIBLE && rect.top == 0 && rect.bottom == listItemHeight) {
                    LogUtils.d(TAG, " autoPlayVideo play.");
                    // 未在播放且连接WiFi时, 自动播放
                    if (!videoPlayer.isPlaying() && TimaUtils.isWifiConnected()) {
                        LogUtils.d(TAG, " autoPlayVideo play start. currentVideoPlayer:" + currentVideoPlayer);
                        // Reached only when this player isn't playing and WiFi is on; the old
                        // player is stopped and any running download cancelled before a download
                        // for this one starts after 500 ms.
                        previousVideoPlayer = currentVideoPlayer;
                        currentVideoPlayer = videoPlayer;
                        if (previousVideoPlayer != null) {
                            previousVideoPlayer.stop();
                        }
                        TopicDownloadManager.getInstance().stop();
                        waitToDownload(videoPlayer, (String) videoPlayer.getTag(), 500);
                    }
                    // Returns even when the player is already playing, so one fully visible player
                    // keeps others from starting.
                    return;
                }
            }
        }
        LogUtils.d(TAG, " autoPlayVideo end. currentVideoPlayer:" + currentVideoPlayer);
        // No fully visible player: stop the current one and any running download.
        if (currentVideoPlayer != null) {
            currentVideoPlayer.stop();
        }
        TopicDownloadManager.getInstance().stop();
    }

    /**
     * 控制滑动列表是否需要加载新数据
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Set from the last dy, so reaching the bottom loads more only after a downward scroll.
        private boolean scrollingDown = false; // 正在向下滑动

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollingDown = dy > 0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // The layout manager's count includes the wrapper footer, e.g. 10 topics plus
                    // footer gives 11, so the check is that position 10 is fully visible.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        // 如果向下滑动到底部时，则加载更多数据
                        if (scrollingDown) {
                            loadNextPage();
                        }
                    }
                    autoPlayVideo(recyclerView);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING: // 正在手动滑动
                case RecyclerView.SCROLL_STATE_SETTLING: // 手动滑动滑行状态，即滑动后的自由移动状态
                default:
                    break;
            }
        }
    };

    /**
     * 获取处理列表消息的Handler
     */
    public Handler getHandler() {
        // VideoDownloadListener posts StartPlayOnSuccess and StartPlayOnError to this handler.
        return handler;
    }

    /**
     * 获取前一个播放器
     */
    public VideoViewPlayer getPreviousVideoPlayer() {
        // StartPlayOnSuccess and StartPlayOnError use this to stop the previous player once the
        // new one plays.
        return previousVideoPlayer;
    }

    /**
     * 等待下载
     */
    private void waitToDownload(final VideoViewPlayer videoPlayer, final String url, long millis) {
        LogUtils.d(TAG, " waitToDownload url: " + url);
        // The loading view shows at once and the download starts after millis, e.g. 500 ms from
        // autoplay, 0 from a start click.
        videoPlayer.showLoading();
        videoPlayer.postDelayed(new VideoDownloadTask(OfficialTopicsFragment.this, url, videoPlayer), millis);
    }

    /**
     * 当点击开始按钮的时候，需要检测之前的播放器的状态
     */
    private TopicsOfficialAdapter.VideoPlayerStartListener videoPlayerStartListener = new TopicsOfficialAdapter.VideoPlayerStartListener() {

        @Override
        public void onClickStart(VideoViewPlayer videoPlayer) {
            LogUtils.d(TAG, " onClickStart videoPlayer: " + videoPlayer);
            // Clicking the player that is already current doesn't stop it; only a different player
            // replaces and stops the old one.
            if (currentVideoPlayer != videoPlayer) {
                previousVideoPlayer = currentVideoPlayer;
                currentVideoPlayer = videoPlayer;
                if (previousVideoPlayer != null) {
                    previousVideoPlayer.stop();
                }
            }
            // The url comes from the player's tag; the play runnables compare that tag again, so a
            // recycled view doesn't play another item's video.
            String url = (String) videoPlayer.getTag();
            waitToDownload(videoPlayer, url, 0);
        }
    };

    /**
     * 跳转到视频播放Activity中，播放全屏播放视频
     */
    private void startVideoPlayerActivity(String url, String thumbnailUrl, int position, int playState, long totalTime, int screenOrientation) {

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("thumbnailUrl", thumbnailUrl);
        intent.putExtra("position", position);
        intent.putExtra("videoPlayerState", playState);
        intent.putExtra("totalTime", totalTime);
        // The orientation extra is only added for the two values passed by landscape directions.
        if (screenOrientation == 0 || screenOrientation == 8) {
            intent.putExtra("screenOrientation", screenOrientation);
        }
        startActivityForResult(intent, REQUEST_VIDEO_PLAYER_CODE);
    }

    @Override
    public void onRefresh() {
        // A refresh ignores the cache and starts from cursor 0; it is dropped if a request is
        // already running.
        loadTopics(LoadState.Refreshing, PAGE_SIZE, categoryId, 0, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that initOrientationDetector, which builds one only when null, would create a
        // new detector.
        orientationDetector = null;
    }
}
