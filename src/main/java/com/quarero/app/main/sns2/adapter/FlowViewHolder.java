/*
 * Binds one forum post (a Forum1DataBean) into a feed item that has a video, an author header, a
 * foldable title and body, counters and an inline comment box. bindView stores the post in
 * forumData, and the click handlers, player callbacks and event subscribers all read and change
 * that field. Tapping the thumbnail sets the video URI, and the prepared listener then loops and
 * starts playback; single taps on the video toggle pause and play through a GestureDetector. Like,
 * collect, share, follow and comment call ApiManager and update forumData and the counters on
 * success. Like, share, collect and follow also post EventBus events, which the onMessageEvent
 * subscribers copy into any holder bound to the same post id (or author id, for follow).
 */
package com.quarero.app.main.sns2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lsjwzh.widget.text.FastTextView;
import com.quarero.app.main.sns2.AllCommentsActivity;
import com.quarero.app.main.sns2.OtherManPersonalCenterActivity;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.CollectUpdateEvent;
import com.quarero.app.main.sns2.event.FollowUserEvent;
import com.quarero.app.main.sns2.event.ForumPriseAndShareCountUpdateEvent;
import com.quarero.app.main.sns2.request.PublishCommentRequest;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2CommentBean;
import com.quarero.app.main.sns2.response.Forum2MediaBean;
import com.quarero.app.main.sns2.response.GoodsBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.view.TitleViewTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.KeyboardKit;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.ijkplayer.IjkVideoView;
import com.quarero.lib.timashare.Sharekit;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FlowViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "XViewHolder";

    /**
     * Post set by bindView. It is null before the first bind, so most handlers return early when
     * it is null.
     */
    public Forum1DataBean forumData;

    public View itemView;
    public Context context;

    public TextView address;
    public TextView publishTime;
    public FastTextView titleView;
    public FastTextView contentView;
    public TextView showMore;
    public TextView showLess;
    public View metaView;
    public TextView userName;
    public ImageView nameVip;
    public TextView priseTimes;
    public TextView collectTimes;
    public TextView shareTimes;
    public TextView commentTimes;
    public TextView commentSubmit;

    public IjkVideoView videoView;
    public ImageView headImage;
    public ImageView followedIcon;
    public ImageView thumbImage;
    public EditText commentInput;
    public GestureDetector gestureDetector;
    public View replayView;

    public View goodsButton;

    public Listener listener;

    /**
     * Bean that cachedRichText was built from, compared by reference in buildRichText.
     */
    public Forum1DataBean lastBean;

    public SpannableStringBuilder cachedRichText;

    /**
     * Sets the item view's tag to this holder, so the holder can be reached from the view through
     * getTag().
     */
    public FlowViewHolder(View itemView, Context context, final Listener listener) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        this.listener = listener;
        itemView.setTag(this);
        // onDown must return true. onVideoTouch returns the detector's result, so a false here
        // would leave ACTION_DOWN unconsumed, and the long press and confirmed single tap would
        // never arrive. onSingleTapConfirmed fires only once a double tap is ruled out.
        gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {


            @Override
            public boolean onDown(MotionEvent e) {
                LogUtils.d(TAG, "onDown, e:" + e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.showContextMenu(forumData);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                pauseOrPlay();
                return true;
            }
        });

        initViews();
    }

    private void onShowLessClicked(View view) {
        showCollapsed();
    }

    private boolean onVideoInfo(IMediaPlayer mp, int what, int arg2) {
        // 3：视频首帧开始渲染，隐藏封面图
        if (what == 3) {
            fadeOut(thumbImage);
        }
        return false;
    }

    /**
     * Sends every touch on the video into gestureDetector; the detector's result decides whether
     * the touch is consumed.
     */
    private boolean onVideoTouch(View view, MotionEvent event) {

        return gestureDetector.onTouchEvent(event);
    }

    private void onCommentInputClicked(View view) {

        KeyboardKit.showSoftInput(commentInput);
    }

    private void onCommentSubmitClicked(View view) {

        publishComment();
    }

    private void showCollapsed() {
        updateTextState(true);
    }

    private void showExpanded() {
        updateTextState(false);
    }

    /**
     * Redraws the counters and always resets the text to collapsed, so any event-driven refresh
     * also collapses an expanded post.
     */
    private void refreshView() {
        updateStats();

        updateTextState(true);
    }

    /**
     * Expects getGoodList() to be non-null. The goods button is shown only when the list has at
     * least one entry.
     */
    private void updateGoodsVisibility() {
        List<GoodsBean> goodList = forumData.getGoodList();
        if (goodList.isEmpty()) {
            goodsButton.setVisibility(View.GONE);
        } else {
            goodsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The black fill is set before loading so the image from a previous binding does not linger.
     * With an empty media list, only the black fill is applied. DiskCacheStrategy.DATA caches the
     * downloaded source data on disk.
     */
    private void loadThumbnail() {
        thumbImage.setImageDrawable(new ColorDrawable(Color.BLACK));
        if (forumData.getMediaList().size() > 0) {
            Forum2MediaBean mediaBean = forumData.getMediaList().get(0);
            thumbImage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(mediaBean.getMiddleThumbnailUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(thumbImage);
            // Only sets the URI through playVideo; playback itself starts in the prepared listener
            // set in initViews.
            thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });
        }
    }

    public static void refresh(FlowViewHolder holder) {
        holder.refreshView();
    }

    /**
     * The follow icon is hidden on the user's own posts; on other posts it shows only while
     * followFlag is false. The like and collect counters are selected when the post's flags say
     * the user has already liked or collected it.
     */
    @SuppressLint("SetTextI18n")
    private void updateStats() {
        if (forumData.getUserId() == UserManage.getInstance().getUserId()) {
            followedIcon.setVisibility(View.INVISIBLE);
        } else {
            followedIcon.setVisibility(forumData.followFlag ? View.INVISIBLE : View.VISIBLE);
        }

        userName.setText("@" + forumData.getNickName());

        Glide.with(context)
                .load(forumData.getLogoUrl())
                .error(R.drawable.sns2_forum_head)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(headImage);

        nameVip.setVisibility(forumData.getVip() > 0 ? View.VISIBLE : View.GONE);
        priseTimes.setText(String.valueOf(forumData.getTotalCount()));
        priseTimes.setSelected(forumData.isAgreeFlag());
        commentTimes.setText(String.valueOf(forumData.getCommentCount()));
        shareTimes.setText(String.valueOf(forumData.getShareCount()));
        collectTimes.setText(String.valueOf(forumData.collectionCount));
        collectTimes.setSelected(forumData.collectionFlag);
    }

    /**
     * Location and publish time are refreshed in both modes, and the address is hidden when the
     * location is empty. Collapsed mode caps the title at 2 lines and defers the fold decision.
     * Expanded mode lifts every line limit, shows the full rich body and swaps "more" for "less".
     */
    private void updateTextState(boolean showCollapsed) {

        publishTime.setText(forumData.getPublishDate());
        address.setText(forumData.getLocation());
        address.setVisibility(TextUtils.isEmpty(forumData.getLocation()) ? View.GONE : View.VISIBLE);

        if (showCollapsed) {
            showLess.setVisibility(View.GONE);

            titleView.setMaxLines(2);
            titleView.setText(forumData.getTitle());

            // The line count is only known after layout, so updateTitleFold is posted to run after
            // the title has been measured with its new text.
            titleView.post(this::updateTitleFold);
        } else {
            titleView.setMaxLines(Integer.MAX_VALUE);
            titleView.setText(forumData.getTitle());

            contentView.setVisibility(View.VISIBLE);
            contentView.setMaxLines(Integer.MAX_VALUE);
            SpannableStringBuilder richText = buildRichText(forumData);
            contentView.setText(richText);
            showMore.setVisibility(View.GONE);
            showLess.setVisibility(View.VISIBLE);
            metaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cache is keyed on object identity, not on post id or content. Rebinding the same bean
     * reuses the built text, while a different bean with the same id rebuilds it.
     */
    private SpannableStringBuilder buildRichText(Forum1DataBean data) {
        // 同一条数据复用已生成的富文本
        if (lastBean == data && cachedRichText != null) {
            return cachedRichText;
        }

        lastBean = data;
        return cachedRichText = TitleViewTool.updateRichText(context, data);
    }

    /**
     * A null bean returns before the loading indicator is shown. Only the follow direction (true)
     * is requested here. On success the bean is marked followed and this holder refreshed. The
     * posted event carries a new bean holding only userId and followFlag, because subscribers
     * match on author id.
     */
    private void followAuthor(final Forum1DataBean data) {
        if (data == null) {
            return;
        }
        listener.showLoading();
        ApiManager.getInstance().followUser(data.getUserId(), true, new ApiCallback<Response>(context) {
            @Override
            public void onStop() {
                listener.hideLoading();
            }

            @Override
            public void onSuccess(Response rs) {
                data.followFlag = true;
                refresh(FlowViewHolder.this);
                Forum1DataBean forum1DataBean = new Forum1DataBean();
                forum1DataBean.setUserId(data.getUserId());
                forum1DataBean.followFlag = true;
                EventBus.getDefault().post(new FollowUserEvent(forum1DataBean));
            }
        });
    }

    /**
     * Returns silently when the UserManage login check fails. Text made only of spaces passes the
     * isEmpty check. On success the comment count goes up by one locally and the input is cleared.
     * No event is posted, so other holders showing the same post keep their old count. The
     * keyboard is hidden in onStop.
     */
    private void publishComment() {
        if (!UserManage.getInstance().isLoginCheckAndJump(context)) {
            return;
        }
        String content = commentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(context, "说点什么吧！");
            return;
        }

        listener.showLoading();
        PublishCommentRequest params = new PublishCommentRequest(forumData.getId(), content);
        ApiManager.getInstance().publishComment(params, new ApiCallback<Forum2CommentBean>(context) {
            @Override
            public void onSuccess(Forum2CommentBean s) {
                forumData.setCommentCount(forumData.getCommentCount() + 1);
                commentTimes.setText(String.valueOf(forumData.getCommentCount()));

                commentInput.setText("");
                commentInput.clearFocus();
            }

            @Override
            public void onStop() {
                KeyboardKit.hideSoftInput(commentInput);
                listener.hideLoading();
            }
        });
    }


    /**
     * Does nothing if the view is already visible, so repeated calls don't restart the 200 ms fade
     * from 0 to 1 alpha.
     */
    public static void fadeIn(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    /**
     * Does nothing unless the view is visible. Visibility switches to GONE right after the 200 ms
     * fade animation is started.
     */
    public static void fadeOut(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Every id looked up here must exist in the inflated layout, since most results are used
     * straight away for listeners. The goods button stays hidden until bindView checks the goods
     * list.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // 0．商品入口
        goodsButton = itemView.findViewById(R.id.goods_icon_button);
        goodsButton.setVisibility(View.GONE);
        goodsButton.setOnClickListener(this::onGoodsClicked);

        // 1. 视频区
        thumbImage = itemView.findViewById(R.id.thumbImageView);
        headImage = itemView.findViewById(R.id.head);
        followedIcon = itemView.findViewById(R.id.head_followed);
        collectTimes = itemView.findViewById(R.id.collectTimes);
        shareTimes = itemView.findViewById(R.id.shareTimes);
        priseTimes = itemView.findViewById(R.id.priseTimes);
        commentTimes = itemView.findViewById(R.id.commentTimes);

        titleView = itemView.findViewById(R.id.title);
        contentView = itemView.findViewById(R.id.content);
        metaView = itemView.findViewById(R.id.meta);
        userName = itemView.findViewById(R.id.user_name);
        nameVip = itemView.findViewById(R.id.nameVip);
        publishTime = itemView.findViewById(R.id.publishTime);
        address = itemView.findViewById(R.id.address);
        showMore = itemView.findViewById(R.id.show_more);
        showMore.setOnClickListener(this::onShowMoreClicked);
        showLess = itemView.findViewById(R.id.show_less);
        showLess.setOnClickListener(this::onShowLessClicked);
        videoView = itemView.findViewById(R.id.videoView);
        // Once prepared, the video loops and starts by itself while the screen is in the
        // foreground, so setting a URI is enough to begin playback; else play() starts it on resume.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            if (((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                mp.start();
            }
        });
        videoView.setOnInfoListener((mp, what, arg2) -> onVideoInfo(mp, what, arg2));
        videoView.setOnTouchListener((v, event) -> onVideoTouch(v, event));
        replayView = itemView.findViewById(R.id.replay);

        // 3. 全部评论区
        commentInput = itemView.findViewById(R.id.comment_input);
        commentInput.setOnClickListener(this::onCommentInputClicked);
        commentSubmit = itemView.findViewById(R.id.comment_submit);
        commentSubmit.setOnClickListener(this::onCommentSubmitClicked);

        // 注册事件监听
        View.OnClickListener authorClickListener = this::onAuthorClicked;
        userName.setOnClickListener(authorClickListener);
        nameVip.setOnClickListener(authorClickListener);
        headImage.setOnClickListener(authorClickListener);
        followedIcon.setOnClickListener(this::onFollowClicked);
        commentTimes.setOnClickListener(this::onCommentsClicked);
        priseTimes.setOnClickListener(this::onPriseClicked);
        shareTimes.setOnClickListener(this::onShareClicked);
        collectTimes.setOnClickListener(this::onCollectClicked);
    }

    /**
     * Runs after the body has been laid out under the 2-line cap. For example, a body laid out on
     * 2 lines shows "more" and hides the meta row; a 1-line body hides "more" and shows the meta
     * row.
     */
    private void updateContentFold() {
        Layout textLayout = contentView.getTextLayout();
        if (textLayout != null && textLayout.getLineCount() > 1) {
            showMore.setVisibility(View.VISIBLE);
            metaView.setVisibility(View.GONE);
        } else {
            showMore.setVisibility(View.GONE);
            metaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the title needs 2 or more lines, the body is hidden completely and "more" is offered.
     * Otherwise a non-empty getComment() shows up to 2 lines of rich body, with a deferred second
     * fold check. An empty one hides both the body and "more" and shows the meta row.
     */
    private void updateTitleFold() {
        Layout textLayout = titleView.getTextLayout();
        if (textLayout != null && textLayout.getLineCount() > 1) {
            contentView.setVisibility(View.GONE);
            showMore.setVisibility(View.VISIBLE);
            metaView.setVisibility(View.GONE);
        } else {

            if (!TextUtils.isEmpty(forumData.getComment())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setMaxLines(2);
                SpannableStringBuilder richText = buildRichText(forumData);
                contentView.setText(richText);

                contentView.post(this::updateContentFold);
            } else {
                contentView.setVisibility(View.GONE);
                showMore.setVisibility(View.GONE);
                metaView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onAuthorClicked(View view) {

        if (forumData != null) {
            OtherManPersonalCenterActivity.startActivity(context, forumData.getUserId());
        }
    }

    private void onFollowClicked(View view) {
        followAuthor(forumData);
    }

    /**
     * Opens the full comment list with both the post id and its author id.
     */
    private void onCommentsClicked(View view) {

        if (forumData != null) {
            AllCommentsActivity.startActivity(context, forumData.getId(), forumData.getUserId());
        }

    }

    /**
     * Requests the opposite of the current selection. For example, with the button unselected and
     * a count of 10, it asks to like; on success the button becomes selected, the count becomes 11
     * and agreeFlag becomes true. The event lets other holders for the same post copy the total,
     * agreeFlag and share count.
     */
    private void onPriseClicked(View view) {
        if (!UserManage.getInstance().isLoginCheckAndJump(context)) {
            return;
        }
        if (forumData == null) {
            return;
        }
        listener.showLoading();

        ApiManager.getInstance().agree(forumData.getId(), !priseTimes.isSelected(), new ApiCallback<Response>(context) {
            @Override
            public void onStop() {
                listener.hideLoading();
            }

            @Override
            public void onSuccess(Response s) {
                priseTimes.setSelected(!priseTimes.isSelected());
                if (priseTimes.isSelected()) {
                    forumData.setTotalCount(forumData.getTotalCount() + 1);
                    forumData.setAgreeFlag(true);
                } else {
                    forumData.setTotalCount(forumData.getTotalCount() - 1);
                    forumData.setAgreeFlag(false);
                }
                priseTimes.setText(String.valueOf(forumData.getTotalCount()));
                priseTimes.setSelected(forumData.isAgreeFlag());
                EventBus.getDefault().post(new ForumPriseAndShareCountUpdateEvent(forumData));
            }
        });
    }

    /**
     * The share icon is the first media item's large thumbnail, or null when there is no media.
     * The description uses the configured share-page prefix as a format string filled with the
     * post id, in Locale.US so the id uses ASCII digits. The server share call is made right after
     * shareForumPage, with no login check or loading indicator, and bumps the count by one on
     * success.
     */
    private void onShareClicked(View view) {
        // 在这里准备分享信息
        if (forumData == null) {
            return;
        }
        String iconUrl = null;
        List<Forum2MediaBean> mediaList = forumData.getMediaList();
        if (mediaList != null && mediaList.size() > 0) {
            Forum2MediaBean forum2MediaBean = mediaList.get(0);
            iconUrl = forum2MediaBean.getLargeThumbnailUrl();
        }
        String title = forumData.getTitle();
        String desc;
        desc = String.format(Locale.US, TimaConfig.getInstance().getSharePagePrefix(), forumData.getId());
        Sharekit.shareForumPage("示例应用", title, desc, com.quarero.app.dr.ark.R.drawable.ic_launcher_share, iconUrl);

        ApiManager.getInstance().share(forumData.getId(), new ApiCallback<Response>(context) {
            @Override
            public void onSuccess(Response s) {
                forumData.setShareCount(forumData.getShareCount() + 1);
                shareTimes.setText(String.valueOf(forumData.getShareCount()));
                EventBus.getDefault().post(new ForumPriseAndShareCountUpdateEvent(forumData));
            }
        });
    }

    /**
     * Works like the like button, except that collecting shows a toast. Un-collecting subtracts
     * one but never goes below zero; for example, a count of 0 with collectionFlag set stays at 0.
     * The CollectUpdateEvent carries the new count and flag to other holders for the same post.
     */
    private void onCollectClicked(View view) {
        if (!UserManage.getInstance().isLoginCheckAndJump(context)) {
            return;
        }
        if (forumData == null) {
            return;
        }
        listener.showLoading();
        ApiManager.getInstance().collect(forumData.getId(), !collectTimes.isSelected(), new ApiCallback<Response>(context) {
            @Override
            public void onStop() {
                listener.hideLoading();
            }

            @Override
            public void onSuccess(Response s) {
                collectTimes.setSelected(!collectTimes.isSelected());
                if (collectTimes.isSelected()) {
                    ToastUtils.showToast(context, "收藏成功");
                    forumData.collectionCount += 1;
                    forumData.collectionFlag = true;
                } else {
                    forumData.collectionCount -= 1;
                    if (forumData.collectionCount < 0) {
                        forumData.collectionCount = 0;
                    }
                    forumData.collectionFlag = false;
                }
                collectTimes.setText(String.valueOf(forumData.collectionCount));
                collectTimes.setSelected(forumData.collectionFlag);
                EventBus.getDefault().post(new CollectUpdateEvent(forumData));
            }
        });
    }

    /**
     * Passes forumData straight through, without the null check the other handlers make.
     */
    private void onGoodsClicked(View view) {
        listener.showGoodsList(forumData);
    }

    private void onShowMoreClicked(View view) {
        showExpanded();
    }

    /**
     * forumData must be assigned first, because every step after it reads it. The replay overlay
     * is hidden for the new post. The player itself is not touched here; reset() does that.
     */
    public void bindView(Forum1DataBean data) {
        forumData = data;
        replayView.setVisibility(View.GONE);
        loadThumbnail();

        refreshView();

        updateGoodsVisibility();
    }

    /**
     * collectionCount and collectionFlag are copied from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onMessageEvent(CollectUpdateEvent event) {
        if (forumData == null) {
            return;
        }
        // Matches on post id, and refreshView then also collapses this holder's text.
        if (forumData.getId() == event.getForum1DataBean().getId()) {
            forumData.collectionCount = event.getForum1DataBean().collectionCount;
            forumData.collectionFlag = event.getForum1DataBean().collectionFlag;
            refreshView();
        }
    }

    /**
     * Acts only once a URI has been set by playVideo; pausing also shows the replay overlay.
     */
    public void pause() {
        if (forumData == null) {
            return;
        }

        if (videoView.getmUri() != null) {
            videoView.pause();
            replayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from a confirmed single tap on the video.
     */
    public void pauseOrPlay() {
        if (forumData == null) {
            return;
        }
        if (videoView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Starts the player only when a URI is set, and hides the replay overlay.
     */
    public void play() {
        if (forumData == null) {
            return;
        }
        if (videoView.getmUri() != null) {
            videoView.start();
            replayView.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the URI to the first media item's getQiniuurl() triggers preparation; the prepared
     * listener then loops the video and starts it if the screen is resumed.
     */
    public void playVideo() {
        if (forumData.getMediaList().size() > 0) {
            Forum2MediaBean mediaBean = forumData.getMediaList().get(0);
            videoView.setVideoURI(Uri.parse(mediaBean.getQiniuurl()));
        }
    }

    /**
     * Shows the thumbnail again, releases the player and clears its URI.
     */
    public void reset() {
        thumbImage.setVisibility(View.VISIBLE);
        videoView.release(true);
        videoView.setVideoURI(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForumPriseAndShareCountUpdateEvent event) {

        if (forumData == null) {
            return;
        }
        // Matches on post id and copies the total, agreeFlag and share count, but not the comment
        // count.
        if (forumData.getId() == event.getForum1DataBean().getId()) {
            forumData.setTotalCount(event.getForum1DataBean().getTotalCount());
            forumData.setAgreeFlag(event.getForum1DataBean().isAgreeFlag());
            forumData.setShareCount(event.getForum1DataBean().getShareCount());
            refreshView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FollowUserEvent event) {
        Forum1DataBean forum1DataBean = event.getForum1DataBean();
        if (forumData == null) {
            return;
        }
        if (forum1DataBean == null) {
            return;
        }
        // Matches on author id, so every post by the followed author updates. The refresh runs
        // only when the flag actually changes, which leaves an expanded post alone when nothing
        // differs.
        if (forumData.getUserId() != forum1DataBean.getUserId()) {
            return;
        }
        if (forumData.followFlag != forum1DataBean.followFlag) {
            forumData.followFlag = forum1DataBean.followFlag;
            refreshView();
        }
    }

    /**
     * Callbacks supplied by the host for the context menu, the loading indicator and the goods
     * list.
     */
    public interface Listener {
        void showContextMenu(Forum1DataBean data);

        void showLoading();

        void hideLoading();

        void showGoodsList(Forum1DataBean forum1DataBean);
    }
}
