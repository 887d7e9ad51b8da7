/*
 * Shows one topic in detail: a header with the author, the text and either a video or an image
 * grid, a paged list of comments below it, and a bottom bar for commenting, sharing and praising.
 * The topic comes from the "topic" extra, or only its id comes from "topicId"; in that case the
 * page stays hidden until the topic info request succeeds. Each network result for topic info,
 * comment pages and saved comments becomes a Message for messageHandler, which updates the list
 * and footers on the main thread. loadState lets only one load run at a time, and pageIndex moves
 * forward one page of 30 after each successful load. Praise and delete changes go back to the
 * opener through setResult with the updated topic, and fullscreen video goes to
 * VideoPlayerActivity, which returns its position under request code 222.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.carnet.dialog.ConfirmDialog;
import com.quarero.carnet.base.config.AppConfig2;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.NetworkUtils;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.LoginChecker;
import com.quarero.carnet.m.main.sns.adapter.TopicCommentAdapter;
import com.quarero.carnet.m.main.sns.constant.ExtraKey;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.manager.CommentListCallback;
import com.quarero.carnet.m.main.sns.dao.manager.ImageLoader2;
import com.quarero.carnet.m.main.sns.dao.manager.SnsConstants;
import com.quarero.carnet.m.main.sns.dao.manager.TopicInfoCallback;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.sns.entity.CommentItem;
import com.quarero.carnet.m.main.sns.entity.MediaFile;
import com.quarero.carnet.m.main.sns.entity.TopicItem;
import com.quarero.carnet.m.main.sns.entity.TopicMediaInfo;
import com.quarero.carnet.m.main.sns.view.ActionMenuDialog;
import com.quarero.carnet.m.main.sns.view.CommentPopupWindow;
import com.quarero.carnet.m.main.sns.view.ninegrid.NineGridRealView;
import com.quarero.carnet.m.main.sns.view.videoplayer.OrientationHelper;
import com.quarero.carnet.m.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.sharesdk.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TopicInfoActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Message codes for messageHandler. Codes 1 and 2 come from the comment list callbacks, 3 from
     * a saved comment, 5 and 6 from the topic info callbacks, and 4 from the comment adapter.
     */
    private static final int MSG_GET_COMMENT_LIST = 1;
    private static final int MSG_COMMENT_LIST_FAIL = 2;
    private static final int MSG_SAVE_COMMENT_SUCCESS = 3;
    // 由评论列表适配器发送
    private static final int MSG_COMMENT_MENU_POPUP = 4;
    private static final int MSG_GET_TOPIC_INFO = 5;
    private static final int MSG_GET_TOPIC_INFO_FAIL = 6;

    /**
     * Next comment page to request, starting at 1. The handler adds one after each successful
     * page, so it is 2 after the first page; a refresh and a post-save reload set it back to 1.
     */
    private int pageIndex = 1;
    private ArrayList<CommentItem> comments = new ArrayList<>();
    private TopicItem topicItem;
    /**
     * Playback position and state passed in by the opener, with itemPosition as the position.
     * bindVideo resumes from them only when both are above zero and the video file is already
     * cached.
     */
    private int itemPosition;
    private int videoPlayerState;
    /**
     * Set by the opener to open the comment popup right away; onCreate shows it 200 ms after
     * setup.
     */
    private boolean isCommentShow;
    /**
     * Id used to load the topic when no TopicItem was passed in; requestLoad uses topicItem's id
     * instead once a topic exists.
     */
    private long topicId;
    private Context context;
    private TopicCommentAdapter commentAdapter;
    /**
     * True from the praise request's onStart until its onFinish; clickToPraise shows a busy toast
     * instead of sending while it is set.
     */
    private boolean isPraising = false;

    /**
     * Normal means no comment request is running. Refreshing replaces the list with page 1 and
     * also reloads the topic; Loading appends the next page. requestLoad starts a request only
     * from Normal, and the handler sets Normal again when the result arrives.
     */
    private enum LoadState {
        Normal, Refreshing, Loading
    }

    private LoadState loadState = LoadState.Normal;

    //def ui controls
    private ImageView backButton;
    private ImageView moreButton;
    private SwipeRefreshLayout refreshLayout;
    private ListView commentListView;
    private RelativeLayout bottomBar;
    private TextView commentButton;
    private ImageView shareButton;
    private ImageView praiseButton;
    private TextView praiseCountText;

    //def deleted layout
    private RelativeLayout deletedLayout;
    private RelativeLayout headTopLayout;
    private ImageView headPhoto;
    private TextView headUserName;
    private TextView headTime;
    private TextView headLocation;

    //def header layout
    private View headerView;
    private ImageView photoView;
    private TextView userNameText;
    private TextView timeText;
    private TextView locationText;
    private TextView contentText;
    private VideoViewPlayer videoPlayer;
    private NineGridRealView nineGridView;
    private TextView browseCountText;
    private TextView commentCountText;

    //def footer views
    private View loadMoreFooter;
    private RelativeLayout loadingLayout;
    private Button loadMoreButton;
    private TextView noMoreText;
    private View blankFooter;

    /**
     * Comment input popup. showCommentPopup builds a new one each time, and its onSubmit reads
     * this field to dismiss it.
     */
    private CommentPopupWindow commentPopup;
    /**
     * Created by the first showLoading call and reused after that.
     */
    private LoadingDialog loadingDialog;
    /**
     * Orientation listener for the header video, created only for video topics; turning the device
     * to landscape opens fullscreen playback.
     */
    private OrientationHelper videoController;

    /**
     * the topic not obtain
     */
    private boolean isTopicMissing;

    /**
     * Finds the page views and builds the list's header, which holds the topic body, and its two
     * footers: load-more first, then blank. This must run after context is set, because it
     * inflates with it. It must also run before setListeners, which sets the adapter and the click
     * listeners on these views.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshComments);
        commentListView = (ListView) findViewById(R.id.lvComments);
        bottomBar = (RelativeLayout) findViewById(R.id.rlBottom);
        commentButton = (TextView) findViewById(R.id.tvComment);
        shareButton = (ImageView) findViewById(R.id.ivShare);
        praiseButton = (ImageView) findViewById(R.id.ivPraise);
        praiseCountText = (TextView) findViewById(R.id.tvPraise);

        deletedLayout = (RelativeLayout) findViewById(R.id.rlHasDelete);
        headTopLayout = (RelativeLayout) findViewById(R.id.rlTopicHeadTop);
        headPhoto = (ImageView) findViewById(R.id.ivHeadPhoto);
        headUserName = (TextView) findViewById(R.id.tvHeadUserName);
        headTime = (TextView) findViewById(R.id.tvHeadTime);
        headLocation = (TextView) findViewById(R.id.tvHeadLocation);

        //def header
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with the list as parent and attachToRoot set to false keeps the XML layout
        // params; addHeaderView then attaches the view once.
        headerView = inflater.inflate(R.layout.sns_topic_header, commentListView, false);
        photoView = (ImageView) headerView.findViewById(R.id.ivPhoto);
        userNameText = (TextView) headerView.findViewById(R.id.tvUserName);
        timeText = (TextView) headerView.findViewById(R.id.tvTime);
        locationText = (TextView) headerView.findViewById(R.id.tvLocation);
        contentText = (TextView) headerView.findViewById(R.id.tvContent);
        videoPlayer = (VideoViewPlayer) headerView.findViewById(R.id.videoViewPlayer);
        nineGridView = (NineGridRealView) headerView.findViewById(R.id.nineGridView);
        browseCountText = (TextView) headerView.findViewById(R.id.tvBrowse);
        commentCountText = (TextView) headerView.findViewById(R.id.tvCommentNumber);
        // The height becomes 16:9 of the measured width once the player is laid out.
        adjustVideoHeight(videoPlayer);
        commentListView.addHeaderView(headerView);

        //def footer
        loadMoreFooter = inflater.inflate(R.layout.sns_load_more_footer, commentListView, false);
        loadingLayout = (RelativeLayout) loadMoreFooter.findViewById(R.id.loading_rl);
        loadMoreButton = (Button) loadMoreFooter.findViewById(R.id.load_more_btn);
        noMoreText = (TextView) loadMoreFooter.findViewById(R.id.no_more_tv);
        commentListView.addFooterView(loadMoreFooter);

        // Shown only when a refresh returns no comments, and then it replaces the load-more
        // footer.
        blankFooter = inflater.inflate(R.layout.sns_comment_blank, commentListView, false);
        commentListView.addFooterView(blankFooter);
    }

    /**
     * Asks ImageLoader2 for the topic and forwards the result to messageHandler: the TopicItem as
     * MSG_GET_TOPIC_INFO, or the error code as MSG_GET_TOPIC_INFO_FAIL. All view changes then
     * happen in handleMessage.
     */
    private void loadTopicInfo(long topicId) {
        ImageLoader2.getInstance().getTopicInfo(topicId, new TopicInfoCallback() {

            @Override
            public void onSuccess(TopicItem topicItem) {
                Logger.log("TopicInfoActivity getTopicInfo onSuccess. topic: " + topicItem.toString());
                Message message = messageHandler.obtainMessage();
                message.what = MSG_GET_TOPIC_INFO;
                message.obj = topicItem;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Logger.log("TopicInfoActivity getTopicInfo onFailure. errorCode: " + errorCode
                        + " errorMsg: " + errorMsg);
                Message message = messageHandler.obtainMessage();
                message.what = MSG_GET_TOPIC_INFO_FAIL;
                message.obj = errorCode;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Requests one page of comments. On success the total count goes in arg1 and the page list in
     * obj; on failure the error code goes in obj. ImageLoader2 takes its arguments as size, index,
     * id, which is a different order from this method's.
     */
    private void loadCommentList(long topicId, int pageIndex, int pageSize) {
        ImageLoader2.getInstance().getCommentList(pageSize, pageIndex, topicId, new CommentListCallback() {
            @Override
            public void onSuccess(int dataTotal, ArrayList<CommentItem> data) {
                Logger.log("TopicInfoActivity getCommentList onSuccess. dataTotal: " + dataTotal
                        + " data.size(): " + data.size() + " data: " + data.toString());
                Message message = messageHandler.obtainMessage();
                message.what = MSG_GET_COMMENT_LIST;
                message.arg1 = dataTotal;
                message.obj = data;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Logger.log("TopicInfoActivity getCommentList onFailure. errorCode: " + errorCode
                        + " errorMsg: " + errorMsg);
                Message message = messageHandler.obtainMessage();
                message.what = MSG_COMMENT_LIST_FAIL;
                message.obj = errorCode;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread. It is
     * the one place where load results change comments, pageIndex, noMoreData and loadState. The
     * comment adapter also sends MSG_COMMENT_MENU_POPUP here.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_COMMENT_LIST: { //加载评论成功
                    // Stops the spinner for both a pull refresh and the first load, which
                    // setListeners started with setRefreshing(true).
                    refreshLayout.setRefreshing(false);
                    @SuppressWarnings("unchecked")
                    ArrayList<CommentItem> newItems = (ArrayList<CommentItem>) msg.obj;
                    int dataTotal = msg.arg1;
                    //绑定新数据
                    if (loadState == LoadState.Refreshing) {
                        // A refresh replaces the whole list and clears noMoreData so that
                        // scrolling can load again; a load-more only appends.
                        comments.clear();
                        comments.addAll(newItems);
                        showButtonFooter();
                        setBlankVisible(false);
                        noMoreData = false;
                    } else if (loadState == LoadState.Loading) {
                        comments.addAll(newItems);
                        showButtonFooter();
                    }
                    //刷新完毕以后，如果返回数据小于请求数据则显示无更多信息提示
                    if (newItems.size() < 30) {
                        // A page shorter than the page size of 30 means it was the last one. For
                        // example, 30 items leaves more to load, while 12 items marks the end and
                        // shows the no-more text.
                        noMoreData = true;
                        showNoMoreFooter();
                        // Only an empty first page shows the blank view and hides the load-more
                        // footer. An empty load-more keeps the existing comments and shows the
                        // no-more text.
                        if (loadState == LoadState.Refreshing && newItems.size() == 0) {
                            setBlankVisible(true);
                            setFooterVisible(false);
                        }
                    }
                    // Advances after every success, even a short last page. After the first page
                    // it is 2, which MSG_SAVE_COMMENT_SUCCESS uses to tell that only page one is
                    // on screen.
                    pageIndex++;
                    // 刷新数据
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                    // Setting Normal again lets requestLoad accept the next refresh or load-more.
                    loadState = LoadState.Normal;
                    break;
                }

                case MSG_COMMENT_LIST_FAIL: { //加载评论错误
                    String errorCode = (String) msg.obj;
                    refreshLayout.setRefreshing(false);
                    // When a topic that was never loaded fails to refresh, reporting is left to
                    // MSG_GET_TOPIC_INFO_FAIL, which reports while the topic is missing. A failed
                    // load-more puts the button back so the user can retry.
                    if (loadState == LoadState.Refreshing && !isTopicMissing) {
                        ApiErrorHandler.handleErrorCode(context, errorCode, null);
                    }
                    if (loadState == LoadState.Loading) {
                        showButtonFooter();
                        ApiErrorHandler.handleErrorCode(context, errorCode, null);
                    }
                    // pageIndex is not changed on failure, so a retry asks for the same page.
                    loadState = LoadState.Normal;
                    break;
                }

                case MSG_SAVE_COMMENT_SUCCESS: { //提交评论成功
                    ToastUtil.show(context, getString(R.string.sns_comment_success));
                    // 提交评论成功后刷新数据
                    if (pageIndex == 2) {
                        // A new comment triggers a reload only when exactly one page is on screen
                        // (pageIndex 2): the list refreshes from page 1. With two or more pages
                        // loaded, pageIndex is 3 or more and nothing reloads, so the new comment
                        // is not shown.
                        loadState = LoadState.Refreshing;
                        pageIndex = 1;
                        // This calls loadCommentList directly rather than through requestLoad. It
                        // therefore starts even if another load is running and does not reload the
                        // topic info.
                        loadCommentList(topicItem.getId(), pageIndex, 30);
                    }
                    break;
                }

                case MSG_COMMENT_MENU_POPUP: { //弹出评论功能菜单
                    CommentItem comment = (CommentItem) msg.obj;
                    showCommentMenu(comment);
                    break;
                }

                case MSG_GET_TOPIC_INFO: { //加载动态成功
                    TopicItem item = (TopicItem) msg.obj;
                    //canPraise状态由本地控制，不能用服务器缓存数据的
                    topicItem = mergePraiseState(topicItem, item);
                    // The fresh topic is returned to the opener at once, so updated counts reach
                    // the previous screen.
                    setResultTopic(topicItem);
                    // Clearing the flag before refreshView makes it take the valid or deleted
                    // branch instead of keeping the page hidden.
                    isTopicMissing = false;
                    refreshView();
                    break;
                }

                case MSG_GET_TOPIC_INFO_FAIL: { //加载动态失败
                    String errorCode = (String) msg.obj;
                    //如果动态缺失则显示错误提示
                    if (isTopicMissing) {
                        // Errors show only when there is no topic to display. If a topic was
                        // passed in, a failed reload quietly keeps the old data.
                        ApiErrorHandler.handleErrorCode(context, errorCode, null);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Returns newItem carrying oldItem's praise flag when an old item exists. When oldItem is
     * null, as on a page opened by id, the server's flag stays; newItem itself must not be null.
     */
    private TopicItem mergePraiseState(TopicItem oldItem, TopicItem newItem) {
        if (oldItem != null) {
            newItem.setPraiseUpdated(oldItem.isPraiseUpdated());
        }
        return newItem;
    }

    /**
     * 是否已无更多评论可加载
     */
    private boolean noMoreData;
    /**
     * Latest scroll values from onScroll; only lastVisibleItem and totalItemCount are used to
     * decide when to load.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int lastVisibleItem;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            TopicInfoActivity.this.firstVisibleItem = firstVisibleItem;
            TopicInfoActivity.this.visibleItemCount = visibleItemCount;
            TopicInfoActivity.this.totalItemCount = totalItemCount;
            // Index of the last visible row, counting the header and footers. For example, if rows
            // 20 to 29 are visible, it is 20 + 10 - 1 = 29.
            lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Logger.log("TopicInfoActivity OnScrollListener scrollState:" + scrollState);
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL: // 触摸后滚动
                case SCROLL_STATE_FLING: // 惯性滑动
                    // Loads more when the last visible row is within three rows of the end. For
                    // example, the header, 30 comments and two footers make 33 rows, so a touch
                    // scroll or fling that shows row 30 or later calls loadMore. Idle states never
                    // trigger it, and requestLoad drops repeats while a page is loading.
                    if (!noMoreData && lastVisibleItem >= totalItemCount - 3) {
                        loadMore();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * GONE rather than INVISIBLE, so a hidden blank footer takes no space in the list.
     */
    private void setBlankVisible(boolean visible) {
        if (visible) {
            blankFooter.setVisibility(View.VISIBLE);
        } else {
            blankFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the page match topicItem. While the topic is missing, everything is hidden. A valid
     * topic shows the full body with the list and bottom bar. Any other topic shows a deleted
     * notice with only the author line. Called from onCreate and again each time topic info
     * arrives; topicItem must be non-null unless isTopicMissing is set.
     */
    private void refreshView() {
        if (isTopicMissing) {
            commentListView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else if (topicItem.isValid()) {
            commentListView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            deletedLayout.setVisibility(View.GONE);
            headTopLayout.setVisibility(View.GONE);
            // The full header is shown, and the small author line used for deleted topics is
            // hidden.
            userNameText.setText(topicItem.getUserNickName());
            timeText.setText(topicItem.getCreatedTime());
            locationText.setText(topicItem.getLocation());
            contentText.setText(topicItem.getContent());
            refreshPraiseAndCounts();
            final ArrayList<TopicMediaInfo> mediaInfos = topicItem.getMediaInfos();
            // Any media type other than "VIDEO" is drawn as images, including a topic with no
            // media; getMediaType must not return null here.
            if (topicItem.getMediaType().equals("VIDEO")) {
                videoPlayer.setVisibility(View.VISIBLE);
                nineGridView.setVisibility(View.GONE);

                //刷新视频播放器
                if (mediaInfos != null && mediaInfos.size() > 0) {
                    // Only the first media entry is played. The rotation controller is set up for
                    // every video topic, even one with no media entry.
                    TopicMediaInfo mediaInfo = mediaInfos.get(0);
                    bindVideo(videoPlayer, mediaInfo);
                }
                initVideoController();
            } else {
                videoPlayer.setVisibility(View.GONE);
                nineGridView.setVisibility(View.VISIBLE);

                //刷新图片列表
                final List<String> urls = new ArrayList<String>();
                // A single image is drawn large with its own width and height, and several images
                // are drawn as middle-size thumbnails. With no media list, no grid setter is
                // called.
                if (mediaInfos != null) {
                    if (mediaInfos.size() == 1) {
                        TopicMediaInfo mediaInfo = mediaInfos.get(0);
                        nineGridView.setSingleImage(mediaInfo.getLargeThumbnailUrl(), mediaInfo.getWidth(),
                                mediaInfo.getHeight());
                    } else {
                        for (TopicMediaInfo mediaInfo : mediaInfos) {
                            urls.add(mediaInfo.getMiddleThumbnailUrl());
                        }
                        nineGridView.setUrlList(urls);
                    }
                }

                // On a tap, the listener builds full-size entries for the viewer, pairing each
                // original URL with the thumbnail size the grid used, and opens ShowPhotoActivity
                // at the tapped position. It uses the mediaInfos captured when this refreshView
                // ran.
                nineGridView.setClickImageListener(new NineGridRealView.ImageClickListener() {
                    @Override
                    public void onClickImage(int position, List<String> urls) {
                        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
                        if (mediaInfos.size() == 1) {
                            TopicMediaInfo mediaInfo = mediaInfos.get(0);
                            mediaFiles.add(MediaFile.create(mediaInfo.getOriginalUrl(),
                                    mediaInfo.getLargeThumbnailUrl()));
                        } else {
                            for (TopicMediaInfo mediaInfo : mediaInfos) {
                                mediaFiles.add(MediaFile.create(mediaInfo.getOriginalUrl(),
                                        mediaInfo.getMiddleThumbnailUrl()));
                            }
                        }
                        ShowPhotoActivity.start(context, mediaFiles, position);
                    }
                });
            }
            //刷新头像
            ImageLoader2.getInstance().loadImageOrDefault(context, photoView, topicItem.getLogoUrl(),
                    R.drawable.sns_default_avatar);
        } else {
            //已删除动态的处理
            commentListView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            // The author keeps the more button so they can still delete the removed topic; other
            // users get no menu. Authorship is checked by comparing the topic's user id with the
            // USER_ID int stored in preferences.
            if (topicItem.getUserId() == PreferenceHelper.getInstance(TopicInfoActivity.this).getInt(
                    UserPrefKey.USER_ID.toString())) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }
            deletedLayout.setVisibility(View.VISIBLE);
            headTopLayout.setVisibility(View.VISIBLE);
            refreshHeader();
            // Once set, this is never cleared. It stops bindVideo from auto-playing and
            // setFullscreen from opening the player.
            isInvalid = true;
        }
    }

    /**
     * Writes the browse, comment and praise counts into the header and bottom bar. The praise flag
     * on topicItem is overwritten from ImageLoader2.isPraised, and a praised topic shows the
     * server total plus one. For example, a total of 5 that is praised shows 6 in the enabled
     * colour, and 9999 praised becomes 10000, which shows "9999+".
     */
    private void refreshPraiseAndCounts() {
        browseCountText.setText(topicItem.getAccessCount() + getString(R.string.sns_browse_number));
        int commentCount = topicItem.getCommentCount();
        // At zero the comment count text is hidden instead of showing 0.
        if (commentCount > 0) {
            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText(commentCount + getString(R.string.sns_comment_number));
        } else {
            commentCountText.setVisibility(View.GONE);
        }

        //更新点赞状态
        int praiseCount = topicItem.getTotalPraiseCount();
        boolean isStarred = ImageLoader2.getInstance().isPraised(topicItem.getId());
        topicItem.setPraiseUpdated(isStarred);
        if (topicItem.isPraiseUpdated()) {
            praiseButton.setImageResource(R.drawable.sns_like_click);
            praiseCountText.setTextColor(context.getResources().getColor(
                    R.color.sns_btn_enable_text));
            praiseCount++;
        } else {
            praiseButton.setImageResource(R.drawable.sns_like_selector);
            praiseCountText.setTextColor(context.getResources().getColor(
                    R.color.sns_topic_gray_text));
        }

        // A count of zero or less hides the text completely.
        if (praiseCount > 0) {
            praiseCountText.setVisibility(View.VISIBLE);
            if (praiseCount > 9999) {
                praiseCountText.setText("9999+");
            } else {
                praiseCountText.setText(String.valueOf(praiseCount));
            }
        } else {
            praiseCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the small author line shown on the deleted-topic layout.
     */
    private void refreshHeader() {
        headUserName.setText(topicItem.getUserNickName());
        headTime.setText(topicItem.getCreatedTime());
        headLocation.setText(topicItem.getLocation());
        ImageLoader2.getInstance().loadImageOrDefault(context, headPhoto, topicItem.getLogoUrl(),
                R.drawable.sns_default_avatar);
    }

    /**
     * Does nothing if showLoading never created the dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Offers delete to the topic's author and report to everyone else. onClick opens this menu
     * only after checkLogin passes.
     */
    private void showMoreMenu() {
        final ActionMenuDialog menu = new ActionMenuDialog(context);
        if (topicItem.getUserId() == PreferenceHelper.getInstance(this).getInt(UserPrefKey.USER_ID.toString())) {
            menu.setMenuText(getString(R.string.sns_delete_topic));
            menu.setMenuTextColor(R.color.sns_topic_text);
            menu.setMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    confirmDelete();
                }
            });
        } else {
            menu.setMenuText(getString(R.string.sns_report_badness));
            menu.setMenuTextColor(R.color.sns_note_text);
            menu.setMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    openReport(true, topicItem.getId(), topicItem.getUserId());
                }
            });
        }
        menu.show();
    }

    /**
     * Asks for confirmation before deleting, and only the delete button calls deleteTopic. Back
     * closes the dialog, but a touch outside it does not.
     */
    private void confirmDelete() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setup(getString(R.string.sns_hint), getString(R.string.sns_confirm_delete),
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "删除", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteTopic();
                    }
                });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the delete request with the stored user token. On success the topic is marked deleted,
     * handed back through setResult, and the page closes. On failure ApiErrorHandler reports it
     * and the page stays open.
     */
    private void deleteTopic() {
        Request.TopicId request = new Request.TopicId();
        request.topicId = topicItem.getId();
        request.userToken = PreferenceHelper.getInstance(context).getString(UserPrefKey.USER_TOKEN.toString());
        ApiClient.getInstance().deleteTopic(request, new ApiCallback2<Response>() {
            @Override
            public void onFailure(Response response) {
                super.onFailure(response);
                Logger.log("TopicInfoActivity deleteTopic. onFailed errorCode: "
                        + response.returnErrCode + " errorMsg: " + response.returnErrMsg);
                ApiErrorHandler.handleErrorResponse(context, response, null);
            }

            @Override
            public void onSuccess(Response response, boolean isWebCache) {
                Logger.log("TopicInfoActivity deleteTopic. onSuccess.");
                // setResult must come before finish for the opener to receive the deleted topic.
                topicItem.setDelete(true);
                setResultTopic(topicItem);
                finish();
            }
        });
    }

    /**
     * Starts the next page only while the load-more footer is visible. setListeners hides it until
     * the first page arrives, and an empty refresh hides it too, which blocks loading in both
     * cases. The footer switches to the spinner even when requestLoad drops the call because a
     * load is already running.
     */
    private void loadMore() {
        if (loadMoreFooter.getVisibility() == View.VISIBLE) {
            requestLoad(LoadState.Loading, pageIndex);
            showLoadingFooter();
        }
    }

    /**
     * Each of the three footer states makes the footer visible and shows exactly one of spinner,
     * button or no-more text.
     */
    private void showLoadingFooter() {
        loadMoreFooter.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadMoreButton.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
    }

    private void showButtonFooter() {
        loadMoreFooter.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loadMoreButton.setVisibility(View.VISIBLE);
        noMoreText.setVisibility(View.GONE);
    }

    private void showNoMoreFooter() {
        loadMoreFooter.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loadMoreButton.setVisibility(View.GONE);
        noMoreText.setVisibility(View.VISIBLE);
    }

    /**
     * Single entry point for refresh and load-more. It does nothing unless loadState is Normal, so
     * a second pull or scroll during a request is dropped. A refresh also reloads the topic
     * itself, using topicItem's id when present and otherwise the topicId extra.
     */
    private void requestLoad(LoadState state, int pageIndex) {
        // 点击加载更多时判断是否正在加载
        if (loadState == LoadState.Normal) {
            this.loadState = state;
            long topicId = topicItem != null ? topicItem.getId() : this.topicId;
            if (state == LoadState.Refreshing) {
                loadTopicInfo(topicId);
            }
            loadCommentList(topicId, pageIndex, 30);
        }
    }

    /**
     * 弹出评论菜单
     */
    private void showCommentMenu(final CommentItem comment) {
        // Builds a bottom-sheet style dialog: no title, full width, pinned to the bottom, with a
        // transparent window background so that only the layout's own background shows.
        final Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.sns_comment_more_dialog, null);
        TextView tvReply = (TextView) view.findViewById(R.id.tvReply);
        TextView tvCopy = (TextView) view.findViewById(R.id.tvCopy);
        TextView tvReport = (TextView) view.findViewById(R.id.tvReport);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // 点击回复
        tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Reply and report need a login, but copy does not. A reply targets the comment's
                // gid and its author.
                if (checkLogin(context)) {
                    showCommentPopup(true, comment.getGid(), comment.getCommentUserId(),
                            comment.getCommentNickname());
                }
            }
        });

        // 点击复制
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The comment text goes to the clipboard as plain text under a fixed label.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("label", comment.getContent());
                cm.setPrimaryClip(clipData);
                ToastUtil.show(context, "已复制");
            }
        });

        // 点击举报
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (checkLogin(context)) {
                    openReport(false, comment.getGid(), comment.getCommentUserId());
                }
            }
        });
    }

    /**
     * Returns the topic to the opener under the "topic" key with RESULT_OK. Each later call
     * replaces the previous result, so the last one before finish wins.
     */
    private void setResultTopic(TopicItem item) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", item);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
    }

    /**
     * Runs after layout through post, once the player has a width, and sets the height to 16:9 of
     * that width. For example, 1080 px wide gives 1080 × 9 / 16 = 607.5, cast down to 607. If the
     * width is still zero at that point, the height becomes zero.
     */
    private void adjustVideoHeight(final VideoViewPlayer videoPlayer) {
        videoPlayer.post(new Runnable() {
            @Override
            public void run() {
                int width = videoPlayer.getWidth();
                int height = (int) (width * 9f / 16f);
                ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = height;
                videoPlayer.setLayoutParams(params);
            }
        });
    }

    /**
     * Prepares the header video: duration, thumbnail, the shared voice setting and possibly an
     * automatic start. The player's current URL is compared with both the cache path and the
     * original URL, so a player already bound to this video, for example by an earlier
     * refreshView, is not restarted.
     */
    private void bindVideo(final VideoViewPlayer player, final TopicMediaInfo mediaInfo) {
        player.setTotalTime(mediaInfo.getDuration());
        ImageLoader2.getInstance().loadImage(context, player.getThumbImageView(),
                mediaInfo.getLargeThumbnailUrl());
        player.setVoiceOpen(ImageLoader2.isVoiceOpen);

        String playUrl = SnsConstants.getInstance().getCacheFilePath(mediaInfo.getOriginalUrl());
        boolean isCreate = false;
        String bindUrl = player.getUrl();
        if (bindUrl != null
                && (bindUrl.equals(playUrl) || bindUrl.equals(mediaInfo.getOriginalUrl()))) {
            isCreate = true;
        }
        // Auto start is skipped for deleted topics. If the opener passed a position and state and
        // the file is cached, playback resumes where the list left off. Otherwise it starts from
        // zero only on Wi-Fi or from cache; on mobile data without a cached file, nothing plays
        // until the play button is tapped.
        if (!isCreate && !isInvalid) {
            if (itemPosition > 0 && videoPlayerState > 0
                    && SnsConstants.getInstance().isCached(mediaInfo.getOriginalUrl())) {
                player.setVideoUrl(playUrl);
                player.setPlayState(videoPlayerState, itemPosition);
            } else if (NetworkUtils.isWifiConnected(context)
                    || SnsConstants.getInstance().isCached(mediaInfo.getOriginalUrl())) {
                downloadAndPlay(player, mediaInfo.getOriginalUrl(), 0);
            }
        }

        // Tapping play always goes through the network check below.
        player.setPlayClickListener(new VideoViewPlayer.PlayClickListener() {

            @Override
            public void onPlayClick() {
                playWithNetworkCheck(player, mediaInfo.getOriginalUrl());
            }

            @Override
            public void onVoiceChanged(boolean isVoiceOpen) {
            }
        });
        // The thumbnail URL is stored on the view so that setFullscreen can pass it to the
        // fullscreen player.
        player.setTag(R.id.sns_video_thumbnailUrl, mediaInfo.getLargeThumbnailUrl());
    }

    /**
     * 播放视频
     */
    private void playWithNetworkCheck(final VideoViewPlayer player, final String playUrl) {
        // Wi-Fi连接或视频已缓存时直接播放
        if (NetworkUtils.isWifiConnected(context) || SnsConstants.getInstance().isCached(playUrl)) {
            downloadAndPlay(player, playUrl, 0);
        } else if (NetworkUtils.isNetworkAvailable(context)) {
            // 如果网络类型不为Wi-Fi, 则需要判断是否是点过Continue Play按钮, 如果没有则显示弹出框
            if (ImageLoader2.isMobilePlayAllowed) {
                // isMobilePlayAllowed is a static flag on ImageLoader2, so one confirmation covers
                // all later plays that read it.
                downloadAndPlay(player, playUrl, 0);
            } else {
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setup(context.getString(R.string.sns_hint),
                        context.getString(R.string.sns_no_wifi_state), "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "播放", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                downloadAndPlay(player, playUrl, 0);
                                // The flag is set only when the user picks play. Cancel or back
                                // leave it false, and the dialog appears again next time.
                                ImageLoader2.isMobilePlayAllowed = true;
                            }
                        });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            ToastUtil.show(context, context.getString(R.string.network_error));
        }
    }

    /**
     * 缓存并播放视频
     */
    private void downloadAndPlay(final VideoViewPlayer player, final String playUrl, long delay) {
        // Shows the loader, then after delay milliseconds asks SnsConstants to cache the file. A
        // finished download plays the local file, and a failed one streams the original URL. Both
        // are posted to messageHandler so the player is only touched on the main thread. Every
        // caller here passes a delay of 0.
        Logger.log("TopicInfoActivity waitToDownload url: " + playUrl);
        player.showLoading(); //缓冲前先显示菊花
        player.postDelayed(new Runnable() {
            @Override
            public void run() {
                SnsConstants.getInstance().download(playUrl, new SnsConstants.VideoDownloadListener() {

                    @Override
                    public void onSuccess(final String cacheFilePath) { //播放本地视频
                        Logger.log("TopicInfoActivity download onSuccess.");
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                player.setVideoUrl(cacheFilePath);
                                player.playFromStart();
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) { //播放远程视频链接
                        Logger.log("TopicInfoActivity download onError. msg:" + msg);
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                player.setVideoUrl(playUrl);
                                player.playFromStart();
                            }
                        });
                    }

                    @Override
                    public void onStop() {
                        Logger.log("TopicInfoActivity download onStop.");
                    }

                    @Override
                    public void onProgress(long totalSize, long currentSize) {
                        Logger.log("TopicInfoActivity download onProgress. "
                                + "totalSize:" + totalSize + " currentSize:" + currentSize);
                    }
                });
            }
        }, delay);
    }

    /**
     * The title is used only when the dialog is first created; later calls show the same dialog
     * with its first title.
     */
    private void showLoading(String title) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, title, false);
        }
        loadingDialog.show();
    }

    /**
     * Opens fullscreen playback with the current URL, position, state and duration. The
     * orientation extra is added only for the two landscape values, and the result comes back in
     * onActivityResult under 222.
     */
    private void openVideoPlayer(String url, String thumbnailUrl, int position, int playState,
                                 long totalTime, int screenOrientation) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("thumbnailUrl", thumbnailUrl);
        intent.putExtra("position", position);
        intent.putExtra("videoPlayerState", playState);
        intent.putExtra("totalTime", totalTime);
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            intent.putExtra("screenOrientation", screenOrientation);
        }
        startActivityForResult(intent, 222);
    }

    /**
     * Builds a comment or a reply for this topic using the stored token and user id. Replies also
     * carry the target comment id, user id and nickname, which plain comments leave unset. A
     * loading dialog covers the request from onStart to onFinish, and success sends
     * MSG_SAVE_COMMENT_SUCCESS and clears the saved draft.
     */
    private void saveComment(String content, boolean isReply, int toCommentId, int receiveUserId,
                             String receiveNickname) {
        Request.SaveComment request = new Request.SaveComment();
        request.userToken = PreferenceHelper.getInstance(context).getString(UserPrefKey.USER_TOKEN.toString());
        request.commentUserId = PreferenceHelper.getInstance(context).getInt(UserPrefKey.USER_ID.toString());
        request.content = content;
        request.topicId = topicItem.getId();
        if (isReply) {
            request.commentType = "replies";
            request.receiveNickname = receiveNickname;
            request.receiveUserId = receiveUserId;
            request.toCommentId = toCommentId;
        } else {
            request.commentType = "comment";
        }
        ApiClient.getInstance().saveComment(request, new ApiCallback2<Response>() {

            @Override
            public void onStart() {
                showLoading(getString(R.string.sns_hold_on));
            }

            @Override
            public void onFailure(Response response) {
                super.onFailure(response);
                Logger.log("TopicInfoActivity saveComment. onFailed errorCode: "
                        + response.returnErrCode + " errorMsg: " + response.returnErrMsg);
                ApiErrorHandler.handleErrorResponse(context, response, null);
            }

            @Override
            public void onSuccess(Response response, boolean isWebCache) {
                Logger.log("TopicInfoActivity saveComment. onSuccess");
                Message message = messageHandler.obtainMessage();
                message.what = MSG_SAVE_COMMENT_SUCCESS;
                messageHandler.sendMessage(message);
                PreferenceHelper.getInstance(context).putString("cache_comment", null);
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    /**
     * GONE removes the footer's row entirely rather than leaving empty space.
     */
    private void setFooterVisible(boolean visible) {
        if (visible) {
            loadMoreFooter.setVisibility(View.VISIBLE);
        } else {
            loadMoreFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Only the landscape case does anything. It opens VideoPlayerActivity with the header video's
     * URL, position, state and thumbnail, and only when the player is visible and the topic is not
     * deleted. Portrait values are logged and otherwise ignored.
     */
    private void setFullscreen(boolean requireFullscreen, int screenOrientation) {
        Logger.log("TopicInfoActivity setFullscreen fullscreen: " + requireFullscreen
                + " screenOrientation: " + screenOrientation);
        if (requireFullscreen && videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE
                && !isInvalid) {
            String url = videoPlayer.getUrl();
            int position = videoPlayer.getCurrentPosition();
            String thumbnailUrl = (String) videoPlayer.getTag(R.id.sns_video_thumbnailUrl);
            long totalTime = videoPlayer.getTotalTime();
            openVideoPlayer(url, thumbnailUrl, position, videoPlayer.getPlayState(), totalTime,
                    screenOrientation);
        }
    }

    /**
     * 打开举报页面
     *
     * @param toReportuserId 被举报人ID
     */
    private void openReport(boolean isReportTopic, int targetId, int toReportuserId) {
        // Reports either a topic or a comment, chosen by isReportTopic; targetId is the topic id
        // or the comment's gid.
        Intent intent = new Intent(context, ReportActivity.class);
        if (isReportTopic) {
            intent.putExtra("targetType", "TOPIC");
        } else {
            intent.putExtra("targetType", "COMMENT");
        }
        intent.putExtra("targetId", targetId);
        intent.putExtra("toReportuserId", toReportuserId);
        context.startActivity(intent);
    }

    /**
     * Opens the input popup at the bottom of the page. Submitting non-blank text dismisses it and
     * saves; text made only of spaces is refused with a toast. Dismissing stores the current text
     * under "cache_comment", which a successful save and onDestroy both clear.
     */
    private void showCommentPopup(final boolean isReply, final int targetId,
                                  final int targetUserId, final String nickname) {
        commentPopup = new CommentPopupWindow(context, new CommentPopupWindow.CommentPopupListener() {
            @Override
            public void onSubmit(String content) {
                Logger.log("TopicInfoActivity showCommentPopWindow onSubmit. text: " + content);
                if (!TextUtils.isEmpty(content) && !content.trim().isEmpty()) {
                    commentPopup.dismiss();
                    saveComment(content, isReply, targetId, targetUserId, nickname);
                } else {
                    ToastUtil.show(context, "评论内容不能为空");
                }
            }

            @Override
            public void onDismiss(String content) {
                Logger.log("TopicInfoActivity showCommentPopWindow onDismiss. text: " + content);
                PreferenceHelper.getInstance(context)
                        .putString("cache_comment", content);
            }
        });
        if (isReply) {
            // A reply shows the target's nickname in the title, and a new comment shows none.
            commentPopup.setTitle(getString(R.string.sns_reply), nickname);
        } else {
            commentPopup.setTitle(getString(R.string.sns_comment), null);
        }
        // The second setSoftInputMode call replaces the first, so the mode that applies is
        // ADJUST_RESIZE, which resizes the popup above the keyboard.
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentPopup.showAtLocation(findViewById(R.id.rlTopicInfo),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput opens the keyboard when it is hidden, so the popup appears ready for
        // typing.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 检查是否已经登录，如果未登录则转到登录页
     */
    private boolean checkLogin(Context context) {
        // The login state is read with the activity's own context; the passed context is used only
        // to open the login page. Callers continue only on a true result.
        if (LoginChecker.isLoggedIn(this.context)) {
            return true;
        } else {
            Intent intent = new Intent(context, LoginSnsActivity.class);
            context.startActivity(intent);
            return false;
        }
    }

    /**
     * Wires the listeners and the adapter, then starts the first load as a refresh with the
     * spinner running. The result only arrives later through messageHandler, so hiding the
     * load-more footer after requestLoad still happens before any page is shown.
     */
    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);
        commentListView.setOnScrollListener(scrollListener);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        photoView.setOnClickListener(this);
        loadMoreButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);

        // The adapter holds the same comments list that the handler fills, so notifyDataSetChanged
        // is enough to show new pages.
        commentAdapter = new TopicCommentAdapter(context, comments);
        commentAdapter.setHandler(messageHandler);
        commentListView.setAdapter(commentAdapter);

        refreshLayout.setRefreshing(true);
        requestLoad(LoadState.Refreshing, pageIndex); //首次为空页面
        setFooterVisible(false);
    }

    /**
     * Praises only once. An item that is already praised sends nothing and gives no feedback, and
     * there is no way to remove a praise. While a request runs, further taps get a busy toast.
     */
    private void clickToPraise(final TopicItem item) {
        if (isPraising) {
            ToastUtil.show(context, getString(R.string.sns_being_process));
        } else {
            //未点过赞时才发起点赞请求
            if (!item.isPraiseUpdated()) {
                Request.TopicId request = new Request.TopicId();
                request.topicId = item.getId();
                request.userToken = PreferenceHelper.getInstance(context).getString(UserPrefKey.USER_TOKEN.toString());
                ApiClient.getInstance().praiseTopic(request, new ApiCallback2<Response>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        isPraising = true;
                    }

                    @Override
                    public void onFailure(Response response) {
                        super.onFailure(response);
                        Logger.log("TopicInfoActivity clickToPraise onFailure. errorCode: "
                                + response.returnErrCode + " errorMsg: " + response.returnErrMsg);
                        ApiErrorHandler.handleErrorResponse(context, response, null);
                    }

                    @Override
                    public void onSuccess(Response response, boolean isWebCache) {
                        Logger.log("TopicInfoActivity clickToPraise onSuccess.");
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to messageHandler so the views update on the main thread.
                                // refreshPraiseAndCounts redraws using ImageLoader2.isPraised
                                // rather than the flag set on item.
                                item.setPraiseUpdated(true);
                                ImageLoader2.getInstance().praisedTopics.put(item.getId(), true);
                                refreshPraiseAndCounts();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isPraising = false;
                    }
                });
            }
        }
    }

    /**
     * Routes clicks from the top bar, header, bottom bar and footer button. Comment and more
     * require a login, sharing and the avatar do not, and praise is throttled by
     * LoginChecker.isRepeatedClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack: {
                finish();
                break;
            }

            case R.id.tvComment: { //回复动态
                if (checkLogin(context)) {
                    showCommentPopup(false, 0, 0, null);
                }
                break;
            }

            case R.id.ivPhoto: { //动态用户头像
                Intent intent = new Intent(context, OtherShareActivity.class);
                intent.putExtra(ExtraKey.USER_ID.toString(), topicItem.getUserId());
                context.startActivity(intent);
                break;
            }

            case R.id.ivMore: { //动态详情菜单
                if (checkLogin(context)) {
                    showMoreMenu();
                }
                break;
            }

            case R.id.ivShare: { //分享动态
                ArrayList<TopicMediaInfo> mediaInfos = topicItem.getMediaInfos();
                String shareLogoUrl = null;
                // The share image is the first media entry's large thumbnail, or null for a
                // text-only topic. The link is built by formatting the topic id into the share URL
                // template with Locale.US, so the digits stay ASCII.
                if (mediaInfos != null && mediaInfos.size() > 0) {
                    shareLogoUrl = mediaInfos.get(0).getLargeThumbnailUrl();
                }
                ShareHelper.share(context.getString(R.string.sns_topic_share_title),
                        context.getString(R.string.sns_topic_share_content, topicItem.getContent()),
                        String.format(Locale.US, AppConfig2.AppKeyProvider.getTopicShareUrl(), topicItem.getId()),
                        R.drawable.ic_launcher, shareLogoUrl);
                break;
            }

            case R.id.ivPraise: { //点赞
                if (!LoginChecker.isRepeatedClick()) {
                    clickToPraise(topicItem);
                }
                break;
            }

            case R.id.load_more_btn: {
                loadMore();
                break;
            }
        }
    }

    /**
     * Resets to page 1 only when nothing is loading. During a load, requestLoad drops the call,
     * and the spinner stops when the running request finishes.
     */
    @Override
    public void onRefresh() {
        if (loadState == LoadState.Normal) {
            pageIndex = 1;
        }
        requestLoad(LoadState.Refreshing, pageIndex);
    }

    /**
     * Reads the opener's extras, then builds the views, starts loading and draws whatever is
     * already known. context is set before initViews, which inflates with it. setListeners must
     * follow initViews because it uses those views, and refreshView runs last so a passed-in topic
     * shows before the network replies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_topic_info);
        context = this;
        Intent intent = getIntent();
        topicItem = intent.getParcelableExtra("topic");
        itemPosition = intent.getIntExtra("position", 0);
        videoPlayerState = intent.getIntExtra("videoPlayerState", 0);
        isCommentShow = intent.getBooleanExtra("isCommentShow", false);
        topicId = intent.getLongExtra("topicId", 0);
        if (topicItem != null) {
            isTopicMissing = false;
            Logger.log("TopicInfoActivity onCreate mTopicItem topicId: " + topicItem.getId());
        } else {
            isTopicMissing = true;
            Logger.log("TopicInfoActivity onCreate topicId: " + topicId);
        }
        initViews();
        setListeners();
        refreshView();
        if (isCommentShow) {
            // Delayed by 200 ms so the popup is shown after setup has finished rather than during
            // onCreate.
            commentButton.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showCommentPopup(false, 0, 0, null);
                }
            }, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("TopicInfoActivity onActivityResult. requestCode: " + requestCode
                + " resultCode: " + resultCode);
        switch (requestCode) {
            case 222: { //视频返回时更新缓存数据
                if (resultCode == RESULT_OK) {
                    int position = data.getIntExtra("position", 0);
                    int playState = data.getIntExtra("playState", 0);
                    Logger.log("TopicInfoActivity onActivityResult. video position: " + position
                            + " playState: " + playState);
                    // A position of zero is treated as nothing to restore, and the header player
                    // keeps its own state.
                    if (videoPlayer != null && position > 0) {
                        videoPlayer.setPlayState(playState, position);
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops orientation listening so a rotation while paused does not open fullscreen, and
        // pauses a video that is playing or loading.
        pauseVideo();
        if (videoPlayer != null && videoPlayer.isPlayingOrLoading()) {
            videoPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts orientation listening only if a video controller has already been created.
        resumeVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除保存的评论内容
        PreferenceHelper.getInstance(context).putString("cache_comment", null);
        videoPlayer.stop();
    }

    /**
     * Set by refreshView for deleted topics and never cleared afterwards.
     */
    private boolean isInvalid = false;

    /**
     * Created once per page. Both landscape orientations open fullscreen, and both portrait
     * orientations go to setFullscreen with false, where they are ignored; reverse portrait maps
     * to SENSOR_PORTRAIT.
     */
    private void initVideoController() {
        if (videoController == null) {
            videoController = new OrientationHelper(context);
            videoController.setOrientationListener(new OrientationHelper.OrientationListener() {
                @Override
                public void onOrientationChanged(int orientation, OrientationHelper.Orientation orientationType) {
                    if (orientationType == OrientationHelper.Orientation.PORTRAIT) {
                        setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (orientationType == OrientationHelper.Orientation.REVERSE_PORTRAIT) {
                        setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else if (orientationType == OrientationHelper.Orientation.LANDSCAPE) {
                        setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (orientationType == OrientationHelper.Orientation.REVERSE_LANDSCAPE) {
                        setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            });
        }
    }

    private void resumeVideo() {
        if (videoController != null) {
            videoController.startListening();
        }
    }

    private void pauseVideo() {
        if (videoController != null) {
            videoController.stopListening();
        }
    }

}
