/*
 * Displays the official topic feed in a RecyclerView wrapped by a LoadMoreAdapter, with
 * pull-to-refresh, scroll-triggered paging and inline video playback. Topic data lives in
 * TopicCacheManager2's officialTopics list, so it outlives this fragment. fetchTopics writes that
 * list from the TopicListListener callback and then posts message 1 or 2 to handler, which updates
 * the spinner, footer state and loadState. loadState works as a single-request gate: it leaves
 * Normal when a fetch starts, and only handler sets it back. Playback tracks currentPlayer and
 * previousPlayer and downloads through MediaCache before playing. An OrientationHelper opens
 * VideoPlayerActivity in landscape, whose result returns through onActivityResult.
 */
package com.quarero.app.main.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.adapter.LoadMoreAdapter;
import com.quarero.app.main.sns.adapter.TopicAdapter;
import com.quarero.app.main.sns.dao.cache.MediaCache;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.dao.cache.TopicListListener;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.app.main.sns.util.ErrorHandler;
import com.quarero.app.main.sns.view.videoplayer.OrientationHelper;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.carnet.util.TimaUtils;

import java.util.LinkedList;

public class OfficialTopicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {

    /**
     * Page number passed to every fetchTopics call made by this class.
     */
    private int page = 1;//加载/刷新的页码
    /**
     * Cursor for the next load-more request, set by loadMore from the last cached item, or 0 when
     * the list is empty.
     */
    public long lastTopicId = 0;

    private Context context;

    /**
     * Only handler sets this back to Normal; while it is anything else, fetchTopics ignores new
     * requests.
     */
    private LoadState loadState = LoadState.Normal;  //当前加载条状态
    private SortType sortType = SortType.New; //排序方式
    private boolean noMoreData; //没有更多数据标识

    private OrientationHelper playerController;
    /**
     * A player becomes current by a tap or by autoPlayVideo; the one it replaces moves here and is
     * stopped.
     */
    private VideoViewPlayer previousPlayer;// 上一次播放的视频视图
    private VideoViewPlayer currentPlayer;// 当前播放的视频视图
    private SwipeRefreshLayout refreshLayout; //下拉刷新控件
    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    private LoadMoreAdapter loadMoreAdapter;
    private RelativeLayout emptyView; //无网络图

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    LinkedList<TopicItem> datas = (LinkedList<TopicItem>) msg.obj;
                    // The spinner is stopped after both refresh and load-more results.
                    refreshLayout.setRefreshing(false);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    //下拉刷新
                    if (loadState == LoadState.Refreshing) {
                        loadMoreAdapter.setState(0);
                        emptyView.setVisibility(View.GONE);
                        noMoreData = false;

                        //上拉加载
                    } else if (loadState == LoadState.Loading) {
                        loadMoreAdapter.setState(0);
                    }

                    // 10 is the page size every fetchTopics call here requests. A page of 7 sets
                    // noMoreData and footer state 2, which overrides the state 0 set above.
                    if (datas.size() < 10) {
                        noMoreData = true;
                        loadMoreAdapter.setState(2);
                    }

                    // Reopens the gate so the next refresh or load-more can start.
                    loadState = LoadState.Normal;

                    break;
                }
                case 2: {
                    String errorCode = (String) msg.obj;
                    refreshLayout.setRefreshing(false);

                    ErrorHandler.showApiError(context, errorCode, null);

                    //下拉刷新失败
                    if (loadState == LoadState.Refreshing) {
                        // getAdapter() is loadMoreAdapter, so the count includes any rows it adds
                        // around the topics; the empty view shows only when that total is 0.
                        if (recyclerView.getAdapter().getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        //上拉加载失败
                    } else if (loadState == LoadState.Loading) {
                        loadMoreAdapter.setState(0);
                    }

                    loadState = LoadState.Normal;

                    break;
                }
                case 3: {
                    adapter.notifyDataSetChanged();

                    Log.e("carnet", "MSG_RESPONSE_AD");

                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for views, ErrorHandler and intents; taken in onCreate, so it is null before then.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.sns_fg_topics, container, false);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshTopics);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        emptyView = (RelativeLayout) contentView.findViewById(R.id.rlNoTopics);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    private void setupViews() {
        // 下拉刷新
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);

        //RecycleView
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the singleton's officialTopics list itself, so setTopics and
        // appendTopics show up on notifyDataSetChanged without passing data again.
        adapter = new TopicAdapter(context, getTopicList2());
        adapter.setFragment(this);
        adapter.setPlayClickListener(adapterListener);

        loadMoreAdapter = new LoadMoreAdapter(adapter);
        // The RecyclerView sees only the wrapper, so positions from the layout manager count its
        // rows too.
        recyclerView.setAdapter(loadMoreAdapter);

        recyclerView.addOnScrollListener(scrollListener);
        loadMoreAdapter.setOnLoadMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        initVideoPlayer();

        // An empty cache triggers a first refresh with profileOnly true and the spinner showing.
        // Otherwise the cached topics are shown as they are, and no request runs.
        if (getTopicList2() == null || getTopicList2().size() == 0) {
            loadMoreAdapter.setState(3);
            refreshLayout.setRefreshing(true);
            fetchTopics(LoadState.Refreshing, 10, page, 0, true);

        } else {
            loadMoreAdapter.setState(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The orientation listener is active only while resumed, so rotating while paused cannot
        // open the full-screen player.
        resumeVideo();
    }

    @Override
    public void onPause() {
        super.onPause();

        suspendVideo();
        pauseVideo();
    }

    public void pauseVideo() {
        if (currentPlayer != null && currentPlayer.isPlaying()) {
            currentPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so that a later initVideoPlayer builds a new helper.
        playerController = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("OfficialTopicsFragment", " setUserVisibleHint. isVisibleToUser: " + isVisibleToUser
                + " getTopicList().size: " + getTopicList2().size());

        // Hiding the page pauses playback; becoming visible does not resume it.
        if (!isVisibleToUser) {
            pauseVideo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("OfficialTopicsFragment", " onActivityResult. requestCode: " + requestCode + " resultCode: " + resultCode);

        switch (requestCode) {
            // The returned "topic" is applied only if the item at adapter.clickedPosition has the
            // same id, so a list that changed meanwhile is left alone. A deleted item is removed;
            // otherwise the item is replaced in place.
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    TopicItem topicItem = data.getParcelableExtra("topic");
                    int position = adapter.clickedPosition;

                    Log.d("OfficialTopicsFragment", " onActivityResult. topicItem: " + (topicItem == null ? null : topicItem.getId()));

                    if (topicItem != null && getTopicList2().size() > position
                            && getTopicList2().get(position).getId() == topicItem.getId()) {
                        if (topicItem.isDelete()) {
                            getTopicList2().remove(position);
                        } else {
                            getTopicList2().remove(position);
                            getTopicList2().add(position, topicItem);
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                break;
            case 222:
                // 视频缩小回到普通状态，更新上一个全屏的VideoViewPlayer状态
                if (resultCode == Activity.RESULT_OK) {
                    // position defaults to 0, and the check below needs position > 0, so a return
                    // without the extra leaves the inline player as it was.
                    int position = data.getIntExtra("position", 0);
                    int playState = data.getIntExtra("playState", 0);

                    Log.d("OfficialTopicsFragment", " onActivityResult. video position: "
                            + position + " playState: " + playState);

                    //如果从全屏回来，尝试到currentVideoPlayer拿数据
                    if(currentPlayer != null && position > 0) {
                        currentPlayer.setPlayState(playState, position);
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Unlike the first load in setupViews, this uses profileOnly false. If a load-more is in
        // flight, fetchTopics ignores the call.
        fetchTopics(LoadState.Refreshing, 10, page, 0, false);
    }

    /**
     * 下拉刷新/上拉加载
     */
    private void fetchTopics(final LoadState state, final int dataCount, final long page, final long lastTopicId, final boolean profileOnly) {
        // 请求状态为空闲才允许请求
        if (loadState == LoadState.Normal) {
            // Set before the request so a call arriving before handler resets it is dropped. The
            // captured state, not loadState, decides replace versus append. The list is written on
            // whatever thread calls the listener, and UI work then goes to handler.
            loadState = state;
            requestTopics(profileOnly, dataCount, page, lastTopicId, new TopicListListener() {
                @Override
                public void onTopicsLoaded(int resultCode, LinkedList<TopicItem> topics) {
                    Log.d("OfficialTopicsFragment", " onSuccess. dataCount: " + resultCode + " data: " + topics.size());

                    if (state == LoadState.Refreshing) {
                        setTopics(topics);

                    } else if (state == LoadState.Loading) {
                        appendTopics(topics);
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = topics;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                    Log.d("OfficialTopicsFragment", " onFailure. errorCode: " + errorCode
                            + " errorMsg: " + errorMsg);

                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = errorCode;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    private void loadMore() {
        if (getTopicList2().size() > 0) {
            // New ordering pages by the last item's id, Hot by its cursor id.
            if (sortType == SortType.New) {
                lastTopicId = getTopicList2().get(getTopicList2().size() - 1).getId();

            } else if (sortType == SortType.Hot) {
                lastTopicId = getTopicList2().get(getTopicList2().size() - 1).getCursorId();
            }

        } else {
            lastTopicId = 0;
        }

        fetchTopics(LoadState.Loading, 10, page, lastTopicId, false);
        // Footer state 1 is set on every call, whether or not fetchTopics accepted the request.
        loadMoreAdapter.setState(1);
    }

    /**
     * 横屏时打开全屏播放页面
     **/
    private void setFullscreen(boolean fullscreen, int screenOrientation) {
        Log.d("OfficialTopicsFragment", " setFullscreen "
                + "fullscreen: " + fullscreen
                + " screenOrientation: " + screenOrientation);

        // Only the landscape case acts, and only while currentPlayer is playing. Its url, current
        // position, cover url from the sns_video_thumbnailUrl tag, total time and play state go to
        // VideoPlayerActivity.
        if (fullscreen) {
            if (currentPlayer != null && currentPlayer.isPlaying()) {
                String url = currentPlayer.getUrl();
                int px = currentPlayer.getCurrentPosition();
                String coverUrl = (String) currentPlayer.getTag(R.id.sns_video_thumbnailUrl);
                long totalTime = currentPlayer.getTotalTime();//视频总时长
                startVideoPlayerActivity(url, coverUrl, px, currentPlayer.getPlayState(), totalTime, screenOrientation);
            }
        }
    }

    private void startVideoPlayerActivity(String url, String thumbnailUrl, int position, int playState, long totalTime, int screenOrientation) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("thumbnailUrl", thumbnailUrl);
        intent.putExtra("position", position);// 全屏下开始播放位置
        intent.putExtra("videoPlayerState", playState);// 播放状态
        intent.putExtra("totalTime",totalTime);
        // The orientation extra is added only for the two landscape values.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            intent.putExtra("screenOrientation", screenOrientation);
        }

        // Request 222 is handled in onActivityResult, which hands the returned position and state
        // back to currentPlayer.
        startActivityForResult(intent, 222);
    }

    private void initVideoPlayer() {
        // Reuses the helper when the view is rebuilt; onDestroy clears it.
        if (playerController == null) {
            playerController = new OrientationHelper(context);
            playerController.setOrientationListener(new OrientationHelper.OrientationListener() {

                @Override
                public void onOrientationChanged(int screenOrientation, OrientationHelper.Orientation orientation) {
                    // Portrait orientations pass false, which setFullscreen ignores; the two
                    // landscape ones open full screen.
                    if (orientation == OrientationHelper.Orientation.PORTRAIT) {
                        setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    } else if (orientation == OrientationHelper.Orientation.REVERSE_PORTRAIT) {
                        setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

                    } else if (orientation == OrientationHelper.Orientation.LANDSCAPE) {
                        setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    } else if (orientation == OrientationHelper.Orientation.REVERSE_LANDSCAPE) {
                        setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }

            });
        }
    }

    private void resumeVideo() {
        if (playerController != null) {
            playerController.enable();
        }
    }

    private void suspendVideo() {
        if (playerController != null) {
            playerController.disable();
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Holds the sign of the last onScrolled dy; dy of 0 counts as not scrolling down.
        private boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 向下滚动到最后一条数据时自动加载更多
                if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    if (scrollingDown == true) {
                        loadMore();
                    }
                }

                // Runs on every idle state, including when a load-more was just started.
                autoPlayVideo(recyclerView);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            scrollingDown = (dy > 0);
        }

    };
    private TopicAdapter.PlayClickListener adapterListener = new TopicAdapter.PlayClickListener() {

        @Override
        public void onClickStart(VideoViewPlayer videoPlayer) {
            Log.d("OfficialTopicsFragment", " onClickStart videoPlayer: " + videoPlayer);

            // Tapping a different player makes it current and stops the old one. Tapping the same
            // player again just repeats download and play. The delay is 0, unlike the 500 ms
            // autoPlayVideo uses.
            if (currentPlayer != videoPlayer) {
                previousPlayer = currentPlayer;
                currentPlayer = videoPlayer;

                if (previousPlayer != null) {
                    previousPlayer.stop();
                }
            }

            final String url = (String)videoPlayer.getTag();
            playAfterDownload(videoPlayer, url, 0);
        }

    };

    private void playAfterDownload(final VideoViewPlayer videoPlayer, final String url, final long delayMillis) {
        Log.d("OfficialTopicsFragment", " waitToDownload url: " + url);

        // The spinner shows at once. The download starts after delayMillis from a Runnable posted
        // to the player view, so it begins on the UI thread.
        videoPlayer.showLoading();
        videoPlayer.postDelayed(new Runnable() {

            @Override
            public void run() {
                MediaCache.getInstance().download(url, new MediaCache.DownloadListener() {

                    @Override
                    public void onProgress(long totalSize, long currentSize) {
                        Log.d("OfficialTopicsFragment", " download onProgress. totalSize:"
                                + totalSize + " currentSize:" + currentSize);
                    }

                    @Override
                    public void onSuccess(final String path) {
                        Log.d("OfficialTopicsFragment", " download onSuccess.");

                        // Results are posted to handler so the player view is touched only on that
                        // thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // 加载成功
                                if (videoPlayer.getTag() == null) {
                                    return;
                                }

                                // The row may have been rebound to another video during the
                                // download. The player is used only if its current tag maps to the
                                // same cache path.
                                if (!MediaCache.getInstance().getCachePath((String) videoPlayer.getTag()).equals(path)) {
                                    // 视图已被重用，url已变化
                                    return;
                                }

                                // Sound on or off follows TopicCacheManager2.refreshing.
                                videoPlayer.setVoiceOpen(TopicCacheManager2.refreshing);
                                videoPlayer.setVideoUrl(path);
                                videoPlayer.play();
                                // The previous player is stopped once the new one starts, unless
                                // both are the same view.
                                if(previousPlayer != null && previousPlayer != videoPlayer) {
                                    previousPlayer.stop();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        Log.d("OfficialTopicsFragment", " download onError. msg:" + msg);

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // 加载失败,直接显示url原地址
                                if (videoPlayer.getTag() == null) {
                                    return;
                                }

                                // On failure the remote url plays directly, and the tag is
                                // compared with that url rather than a cache path.
                                if (!videoPlayer.getTag().equals(url)) {
                                    return;
                                }

                                videoPlayer.setVoiceOpen(TopicCacheManager2.refreshing);
                                videoPlayer.setVideoUrl(url);
                                videoPlayer.play();
                                if(previousPlayer != null && previousPlayer != videoPlayer) {
                                    previousPlayer.stop();
                                }

                            }

                        });
                    }

                    @Override
                    public void onFinish() {
                        Log.d("OfficialTopicsFragment", " download onStop.");
                    }
                });
            }
        }, delayMillis);
    }

    /**
     * 控制与Recycler滚动后的视频加载
     **/
    private void autoPlayVideo(RecyclerView recyclerView) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Scans from the first fully visible row to the last partly visible one.
        // findViewByPosition returns null for positions with no laid-out view, and those rows are
        // skipped.
        for (int i = layoutManager.findFirstCompletelyVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
            Log.d("OfficialTopicsFragment", "autoPlayVideo "
                    + "first: " + layoutManager.findFirstCompletelyVisibleItemPosition()
                    + " last: " + layoutManager.findLastVisibleItemPosition());

            View view = layoutManager.findViewByPosition(i);// 回收的视图(非最上面和最下面的)返回的为空

            if (view != null && view.findViewById(R.id.videoViewPlayer) != null) {
                final VideoViewPlayer videoViewPlayer = (VideoViewPlayer) view.findViewById(R.id.videoViewPlayer);
                final Rect rect = new Rect();
                videoViewPlayer.getLocalVisibleRect(rect);

                int videoViewHeight = videoViewPlayer.getHeight();

                Log.d("OfficialTopicsFragment", " autoPlayVideo"
                        + " getVisibility:" + videoViewPlayer.getVisibility()
                        + " i: " + i
                        + " rect.top: " + rect.top
                        + " rect.bottom: " + rect.bottom
                        + " videoViewHeight: " + videoViewHeight);

                // Fully on screen means the visible rect starts at 0 and spans the whole height. A
                // 300 px player clipped 40 px at the top has rect.top 40 and is passed over.
                if (videoViewPlayer.getVisibility() == View.VISIBLE && rect.top == 0 && rect.bottom == videoViewHeight) {
                    Log.d("OfficialTopicsFragment", " autoPlayVideo play.");

                    // A player that is already playing is left alone, and without Wi-Fi nothing
                    // starts. Either way the method returns below, so the first fully visible
                    // player ends the scan and skips the stop-all branch.
                    if (!videoViewPlayer.isPlaying() && TimaUtils.isWifiConnected()) { //只有Wifi的情况下在启动播放
                        Log.d("OfficialTopicsFragment",
                                " autoPlayVideo play start. currentVideoPlayer:" + currentPlayer);

                        previousPlayer = currentPlayer;
                        currentPlayer = videoViewPlayer;

                        if (previousPlayer != null) {
                            previousPlayer.stop();
                        }

                        // Pending downloads are cancelled so only this video's download runs; it
                        // starts after a 500 ms pause.
                        MediaCache.getInstance().cancelAll();
                        final String url = (String) videoViewPlayer.getTag();
                        playAfterDownload(videoViewPlayer, url, 500); //停顿片刻播放
                    }

                    return;
                }

            }

        }

        //没找到合适视频，停止播放
        Log.d("OfficialTopicsFragment"," autoPlayVideo end. currentVideoPlayer:" + currentPlayer);

        // No fully visible player was found, so playback stops and every pending download is
        // cancelled.
        if (currentPlayer != null) {
            currentPlayer.stop();
        }

        MediaCache.getInstance().cancelAll();
    }

    /**
     * 页面加载状态
     */
    private enum LoadState {
        Normal,//正常状态，可以开始加载或者刷新
        Refreshing,//下拉刷新中
        Loading//上拉加载中
    }

    public enum SortType {
        Hot, New
    }

    protected void requestTopics(final boolean profileOnly, final int dataCount, final long pageIndex, final long lastTopicId, final TopicListListener listener) {
        // Delegates to loadOfficialTopics; the result arrives through the given listener.
        TopicCacheManager2.getInstance().loadOfficialTopics(profileOnly, dataCount, pageIndex, lastTopicId, listener);
    }

    protected void setTopics(LinkedList<TopicItem> topicItems) {
        // Replaces the contents of the shared list in place, keeping the same list object the
        // adapter holds.
        TopicCacheManager2.getInstance().officialTopics.clear();
        TopicCacheManager2.getInstance().officialTopics.addAll(topicItems);
    }

    protected void appendTopics(LinkedList<TopicItem> topicItems) {
        TopicCacheManager2.getInstance().officialTopics.addAll(topicItems);
    }

    protected LinkedList<TopicItem> getTopicList2() {
        // Returns the shared singleton list itself, so any change here is what the adapter shows
        // after the next notify.
        return TopicCacheManager2.getInstance().officialTopics;
    }

}
