/*
 * Shows one forum post as a full-screen looping video, with its author, text, counters and a goods
 * panel over it. onCreate reads the post id from the intent, sets up gestures and views, then
 * fetches the post; setForumAndRefresh stores the result in forumData and loads the video and
 * binds every view from it. Like, collect, share, follow and comment actions call ApiManager,
 * update forumData and the matching view on success, and post EventBus events. The same event
 * types are received here, so copies of this post on other screens stay in step with it.
 */
package com.quarero.app.main.sns2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lsjwzh.widget.text.FastTextView;
import com.quarero.app.dr.ark.R;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.CollectUpdateEvent;
import com.quarero.app.main.sns2.event.FollowUserEvent;
import com.quarero.app.main.sns2.event.ForumDeletedEvent;
import com.quarero.app.main.sns2.event.ForumPriseAndShareCountUpdateEvent;
import com.quarero.app.main.sns2.request.PublishCommentRequest;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2CommentBean;
import com.quarero.app.main.sns2.response.Forum2MediaBean;
import com.quarero.app.main.sns2.response.GoodsBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.view.GoodsListView;
import com.quarero.app.main.sns2.view.TitleViewTool;
import com.quarero.carnet.m.main.app.main.utils.ScreenUtil;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.KeyboardKit;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.ijkplayer.IjkVideoView;
import com.quarero.lib.timashare.Sharekit;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Playback follows the lifecycle: onResume calls play and onPause calls pause, and both do nothing
 * until forumData is set and the video view has a URI.
 */
public class ForumVideoFlowActivity extends AppCompatActivity implements InteractViewListener {

    private static final String TAG = "ForumVideoFlowActivity";
    private static final String KEY_DATA = "keyData";

    private View replayView;
    private IjkVideoView videoView;
    private GoodsListView goodsListView;
    private ScrollView goodsListScrollView;
    private ImageView thumbImageView;
    private ImageView headImageView;
    private ImageView headFollowedImage;
    private TextView priseCountView;
    private TextView commentCountView;
    private TextView shareCountView;
    private TextView collectCountView;
    private FastTextView titleText;
    private FastTextView contentText;
    private View metaView;
    private TextView userNameText;
    private ImageView vipIcon;
    private TextView publishTimeText;
    private TextView addressText;
    private TextView showMoreText;
    private TextView showLessText;
    private EditText commentInput;
    private TextView commentSubmit;
    private View moreView;
    private View goodsIconButton;
    private View goodsViewBg;
    private TimaLoadingDialog loadingDialog;
    private Context context;
    /**
     * Rich text built for cachedForum; the two fields are a one-entry cache read only through
     * buildRichText.
     */
    private SpannableStringBuilder cachedRichText;
    private Forum1DataBean cachedForum;

    /**
     * Post currently shown; it stays null until the details request succeeds, and many handlers
     * return early while it is null.
     */
    private Forum1DataBean forumData;
    /**
     * Id taken from the launching intent (0L when the extra is missing); deleted-post events are
     * matched against it, not against forumData's id.
     */
    private long forumId;

    /**
     * One-slot history: stepping one way stores the post being left in the opposite slot and
     * clears the slot just used.
     */
    private Forum1DataBean previousForum;
    private Forum1DataBean nextForum;

    private GestureDetector gestureDetector;

    /**
     * Sets owner-dependent controls and the counters. For the viewer's own post the more menu is
     * shown and the follow badge hidden; for anyone else the menu is hidden and the badge shows
     * only while followFlag is false.
     */
    @SuppressLint("SetTextI18n")
    private void bindForumInfo() {
        if (forumData.getUserId() == UserManage.getInstance().getUserId()) {
            moreView.setVisibility(View.VISIBLE);
            headFollowedImage.setVisibility(View.INVISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
            headFollowedImage.setVisibility(forumData.followFlag ? View.INVISIBLE : View.VISIBLE);
        }
        userNameText.setText("@" + forumData.getNickName());

        // Avatar is circle-cropped; a failed load falls back to the default head drawable.
        Glide.with(context)
                .load(forumData.getLogoUrl())
                .error(com.quarero.carnet.m.main.R.drawable.sns2_forum_head)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(headImageView);
        vipIcon.setVisibility(forumData.getVip() > 0 ? View.VISIBLE : View.GONE);

        priseCountView.setText(String.valueOf(forumData.getTotalCount()));
        // The selected state drives the liked look, and onPriseClick later reads it to choose
        // which state to request.
        priseCountView.setSelected(forumData.isAgreeFlag());
        commentCountView.setText(String.valueOf(forumData.getCommentCount()));
        shareCountView.setText(String.valueOf(forumData.getShareCount()));
        collectCountView.setText(String.valueOf(forumData.collectionCount));
        collectCountView.setSelected(forumData.collectionFlag);
    }

    /**
     * Binds the text block in one of two states. With isStateLess true (collapsed) the title is
     * capped at two lines, and the rest is decided after layout by adjustTitleLayout. With false
     * (expanded) the title and content are uncapped, the full rich text is shown, and "show less"
     * replaces "show more".
     */
    private void bindContentState(boolean isStateLess) {
        publishTimeText.setText(forumData.getPublishDate());
        addressText.setText(forumData.getLocation());
        addressText.setVisibility(TextUtils.isEmpty(forumData.getLocation()) ? View.GONE : View.VISIBLE);
        if (isStateLess) {
            showLessText.setVisibility(View.GONE);
            titleText.setMaxLines(2);
            titleText.setText(forumData.getTitle());
            // Posted so that it runs after the title has been laid out; before that getTextLayout
            // may be null or hold an old line count.
            titleText.post(this::adjustTitleLayout);
        } else {
            titleText.setMaxLines(Integer.MAX_VALUE);
            titleText.setText(forumData.getTitle());
            contentText.setVisibility(View.VISIBLE);
            contentText.setMaxLines(Integer.MAX_VALUE);
            SpannableStringBuilder richText = buildRichText(forumData);
            contentText.setText(richText);
            showMoreText.setVisibility(View.GONE);
            showLessText.setVisibility(View.VISIBLE);
            metaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds only when given a different bean object or when nothing is cached. The check is by
     * reference, so text changes made to the same bean object are not picked up while it stays
     * cached.
     */
    private SpannableStringBuilder buildRichText(Forum1DataBean forumData) {
        if (this.cachedForum != forumData || cachedRichText == null) {
            cachedForum = forumData;
            cachedRichText = TitleViewTool.updateRichText(this, forumData);
        }
        return cachedRichText;
    }

    /**
     * Runs after the title layout. Example: a title that wraps to 2 lines hides the content and
     * meta and shows "show more". A 1-line title with no comment text shows the meta and hides
     * "show more". A 1-line title with comment text shows the content capped at 2 lines and defers
     * the rest to updateShowMoreVisibility.
     */
    private void adjustTitleLayout() {
        Layout layout = titleText.getTextLayout();
        if (layout != null && layout.getLineCount() > 1) {
            contentText.setVisibility(View.GONE);
            showMoreText.setVisibility(View.VISIBLE);
            metaView.setVisibility(View.GONE);
            return;
        }

        if (TextUtils.isEmpty(forumData.getComment())) {
            contentText.setVisibility(View.GONE);
            showMoreText.setVisibility(View.GONE);
            metaView.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setMaxLines(2);
            SpannableStringBuilder richText = buildRichText(forumData);
            contentText.setText(richText);
            // Posted again so the content's own layout exists before its line count is read.
            contentText.post(this::updateShowMoreVisibility);
        }
    }

    /**
     * Content laid out on 2 lines (the cap) shows "show more" and hides the meta; a single line
     * shows the meta instead.
     */
    private void updateShowMoreVisibility() {
        Layout layout = contentText.getTextLayout();
        if (layout != null && layout.getLineCount() > 1) {
            showMoreText.setVisibility(View.VISIBLE);
            metaView.setVisibility(View.GONE);
        } else {
            showMoreText.setVisibility(View.GONE);
            metaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * forumData must be assigned first, because refreshViews and updateGoodsEntry both read the
     * field rather than the argument.
     */
    private void setForumAndRefresh(Forum1DataBean forum) {
        forumData = forum;
        loadVideo(forum);
        refreshViews();
        updateGoodsEntry();
    }

    private void showMorePopup() {
        if (forumData != null) {
            TitleViewTool.showMorePopWindow(context, forumData, this, true);
        }
    }

    /**
     * Moves back: the current post becomes nextForum and previousForum is shown, then cleared. It
     * does nothing when no previous post is held.
     */
    private synchronized void loadPreviousForum() {
        if (previousForum != null) {
            nextForum = forumData;
            setForumAndRefresh(previousForum);
            previousForum = null;
        }
    }

    /**
     * Mirror of loadPreviousForum: the current post becomes previousForum, nextForum is shown and
     * its slot is cleared.
     */
    private synchronized void loadNextForum() {
        if (nextForum != null) {
            previousForum = forumData;
            setForumAndRefresh(nextForum);
            nextForum = null;
        }
    }

    /**
     * Entry point for other screens; the id travels as a long extra under KEY_DATA.
     */
    public static void startActivity(Context mContext, long forumId) {
        Intent intent = new Intent();
        intent.setClass(mContext, ForumVideoFlowActivity.class);
        intent.putExtra(KEY_DATA, forumId);
        mContext.startActivity(intent);
    }

    /**
     * A null body counts as invalid: the user gets a toast and the screen closes. A failed request
     * also closes the screen after the base callback has handled it.
     */
    private void loadForumDetails() {
        showLoadingDialog();
        ApiManager.getInstance().forumDetails(forumId, new ApiCallback<Forum1DataBean>(context) {
            @Override
            public void onSuccess(Forum1DataBean data) {
                if (data == null) {
                    ToastUtils.showToast(ForumVideoFlowActivity.this, "无效视频信息！");
                    ForumVideoFlowActivity.this.finish();
                    return;
                }
                setForumAndRefresh(data);
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                ForumVideoFlowActivity.this.finish();
            }

            @Override
            public void onStop() {
                // The dialog opened at the start of the request is dismissed here, not in
                // onSuccess or onFailed.
                ForumVideoFlowActivity.this.hideLoadingDialog();
            }
        });
    }

    /**
     * getGoodList() is dereferenced without a null check, so this relies on it returning a list.
     * An empty list leaves the panel closed.
     */
    private void showGoodsList() {
        if (forumData == null) {
            return;
        }
        List<GoodsBean> goods = forumData.getGoodList();
        if (goods.isEmpty()) {
            return;
        }
        goodsListView.setup(forumData);
        goodsViewBg.setVisibility(View.VISIBLE);
    }

    /**
     * On success the bean is marked as followed and the views are rebound. The broadcast carries a
     * new bean holding only the user id and the flag. This screen also receives that event, but
     * its flag already matches, so the handler skips a second refresh.
     */
    private void followAuthor(Forum1DataBean forumBean) {
        if (forumBean != null) {
            showLoadingDialog();
            ApiManager.getInstance().followUser(forumBean.getUserId(), true, new ApiCallback<Response>(context) {
                @Override
                public void onSuccess(Response response) {
                    forumBean.followFlag = true;
                    refreshViews();
                    Forum1DataBean data = new Forum1DataBean();
                    data.setUserId(forumBean.getUserId());
                    data.followFlag = true;
                    EventBus.getDefault().post(new FollowUserEvent(data));
                }

                @Override
                public void onStop() {
                    ForumVideoFlowActivity.this.hideLoadingDialog();
                }
            });
        }
    }

    /**
     * Wrappers used by the "show less" and "show more" clicks.
     */
    private void showLessContent() {
        bindContentState(true);
    }

    private void showFullContent() {
        bindContentState(false);
    }

    /**
     * Targets of the fling gestures; both only log.
     */
    private void handlePreviousVideo() {
        LogUtils.d(TAG, "handle previous Video");
    }

    private void handleNextVideo() {
        LogUtils.d(TAG, "handle next Video");
    }

    /**
     * Full rebind, which always returns the text block to its collapsed state.
     */
    private void refreshViews() {
        bindForumInfo();
        bindContentState(true);
    }

    /**
     * Needs a logged-in user and non-empty input. On success only the local comment count goes up
     * by 1 (for example 4 → 5) and the input is cleared; no event is posted for it.
     */
    private void submitComment() {
        if (!UserManage.getInstance().isLoginCheckAndJump(context)) return;

        String comment = commentInput.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.showToast(this, "说点什么吧！");
            return;
        }

        showLoadingDialog();
        PublishCommentRequest req = new PublishCommentRequest(forumData.getId(), comment);
        ApiManager.getInstance().publishComment(req, new ApiCallback<Forum2CommentBean>(context) {
            @Override
            public void onSuccess(Forum2CommentBean data) {
                forumData.setCommentCount(forumData.getCommentCount() + 1L);
                commentCountView.setText(String.valueOf(forumData.getCommentCount()));
                commentInput.setText("");
                commentInput.clearFocus();
            }

            @Override
            public void onStop() {
                // The keyboard is hidden here next to the dialog dismissal, not in onSuccess.
                KeyboardKit.hideSoftInput(commentInput);
                ForumVideoFlowActivity.this.hideLoadingDialog();
            }
        });
    }

    /**
     * Called from setForumAndRefresh, so the goods button follows the current post's goods list.
     */
    private void updateGoodsEntry() {
        List<GoodsBean> goods = forumData.getGoodList();
        goodsIconButton.setVisibility(goods.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // return true if handled.
    private boolean hideGoodsList() {
        // The list is scrolled back to the top before it is hidden, so the next time it opens it
        // starts at the first item. release() is called each time the panel closes.
        if (goodsViewBg.getVisibility() == View.VISIBLE) {
            goodsListScrollView.fullScroll(ScrollView.FOCUS_UP);
            goodsViewBg.setVisibility(View.GONE);
            goodsListView.release();
            return true;
        }
        return false;
    }

    /**
     * Uses only the first media entry. With an empty list nothing changes, and any earlier
     * thumbnail and URI stay in place.
     */
    private void loadVideo(Forum1DataBean data) {
        List<Forum2MediaBean> mediaList = data.getMediaList();
        if (mediaList.size() > 0) {
            Forum2MediaBean media = mediaList.get(0);
            // A black placeholder covers the video while the thumbnail loads. fadeIn animates only
            // when the view is not already visible, so a thumbnail still showing is not faded
            // again.
            thumbImageView.setImageDrawable(new ColorDrawable(0xFF000000));
            fadeIn(thumbImageView);
            Glide.with(this).load(media.getMiddleThumbnailUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(thumbImageView);
            // Setting the URI starts preparation; playback begins in the prepared listener set up
            // in bindViews.
            videoView.setVideoURI(Uri.parse(media.getQiniuurl()));
        }
    }

    /**
     * Looks up every view, sets initial visibility and wires each click to its handler. It must
     * run before loadForumDetails, because the callbacks of that request write to these fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        moreView = findViewById(com.quarero.carnet.m.main.R.id.more);
        moreView.setVisibility(View.GONE);
        moreView.setOnClickListener(this::onMoreClick);

        goodsIconButton = findViewById(com.quarero.carnet.m.main.R.id.goods_icon_button);
        goodsIconButton.setVisibility(View.GONE);
        goodsIconButton.setOnClickListener(this::onGoodsIconClick);

        goodsViewBg = findViewById(com.quarero.carnet.m.main.R.id.goods_view_bg);
        goodsViewBg.setVisibility(View.GONE);
        goodsViewBg.setOnClickListener(this::onGoodsBgClick);

        goodsListView = findViewById(com.quarero.carnet.m.main.R.id.goods_list_view);
        goodsListView.setOnClickListener(this::onGoodsListClick);

        goodsListScrollView = findViewById(com.quarero.carnet.m.main.R.id.goods_list_scroll_view);

        findViewById(com.quarero.carnet.m.main.R.id.goods_list_close).setOnClickListener(this::onGoodsCloseClick);
        findViewById(com.quarero.carnet.m.main.R.id.goods_list_close2).setOnClickListener(this::onGoodsCloseTwoClick);

        thumbImageView = findViewById(com.quarero.carnet.m.main.R.id.thumbImageView);

        headImageView = findViewById(com.quarero.carnet.m.main.R.id.head);
        headFollowedImage = findViewById(com.quarero.carnet.m.main.R.id.head_followed);
        collectCountView = findViewById(com.quarero.carnet.m.main.R.id.collectTimes);
        shareCountView = findViewById(com.quarero.carnet.m.main.R.id.shareTimes);
        priseCountView = findViewById(com.quarero.carnet.m.main.R.id.priseTimes);
        commentCountView = findViewById(com.quarero.carnet.m.main.R.id.commentTimes);
        titleText = findViewById(R.id.title);
        contentText = findViewById(R.id.content);
        metaView = findViewById(com.quarero.carnet.m.main.R.id.meta);
        userNameText = findViewById(com.quarero.carnet.m.main.R.id.user_name);
        vipIcon = findViewById(com.quarero.carnet.m.main.R.id.nameVip);
        publishTimeText = findViewById(com.quarero.carnet.m.main.R.id.publishTime);
        addressText = findViewById(com.quarero.carnet.m.main.R.id.address);
        showMoreText = findViewById(com.quarero.carnet.m.main.R.id.show_more);
        showMoreText.setOnClickListener(this::onShowMoreClick);

        showLessText = findViewById(com.quarero.carnet.m.main.R.id.show_less);
        showLessText.setOnClickListener(this::onShowLessClick);

        videoView = findViewById(com.quarero.carnet.m.main.R.id.videoView);
        // Each video starts as soon as it is prepared, if the screen is in the foreground (else
        // onResume starts it), and loops until paused.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                mp.start();
            }
        });
        // The info listener hides the thumbnail once video frames appear; the touch listener
        // passes events to gestureDetector.
        videoView.setOnInfoListener(this::onVideoInfo);
        videoView.setOnTouchListener(this::onVideoTouch);

        replayView = findViewById(com.quarero.carnet.m.main.R.id.replay);
        commentInput = findViewById(com.quarero.carnet.m.main.R.id.comment_input);
        commentInput.setOnClickListener(this::onCommentInputClick);
        commentSubmit = findViewById(com.quarero.carnet.m.main.R.id.comment_submit);
        commentSubmit.setOnClickListener(this::onCommentSubmitClick);
        View.OnClickListener authorClicker = this::onAuthorClick;
        userNameText.setOnClickListener(authorClicker);
        vipIcon.setOnClickListener(authorClicker);
        headImageView.setOnClickListener(authorClicker);
        headFollowedImage.setOnClickListener(this::onFollowClick);
        commentCountView.setOnClickListener(this::onCommentsClick);
        priseCountView.setOnClickListener(this::onPriseClick);
        shareCountView.setOnClickListener(this::onShareClick);
        collectCountView.setOnClickListener(this::onCollectClick);
    }

    /**
     * Returning the detector's result (true for a down event, because onDown returns true) keeps
     * the rest of the gesture coming to this listener.
     */
    private boolean onVideoTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void onCommentInputClick(View view) {
        KeyboardKit.showSoftInput(commentInput);
    }

    private void onCommentSubmitClick(View view) {
        submitComment();
    }

    /**
     * Taps on the avatar, name or VIP icon all open the author's profile.
     */
    private void onAuthorClick(View view) {
        if (forumData != null) {
            OtherManPersonalCenterActivity.startActivity(context, forumData.getUserId());
        }
    }

    private void onFollowClick(View view) {
        followAuthor(forumData);
    }

    private void onCommentsClick(View view) {
        if (forumData != null) {
            AllCommentsActivity.startActivity(context, forumData.getId(), forumData.getUserId());
        }
    }

    /**
     * The requested state is the opposite of the current selection. On success the selection flips
     * and the total moves by one, for example 10 unliked → 11 liked, or 11 liked → 10. The count
     * and flag are then written back from forumData. The event posted afterwards also reaches this
     * screen and rebinds the same values.
     */
    private void onPriseClick(View view) {
        if (!UserManage.getInstance().isLoginCheckAndJump(context)) return;
        if (forumData == null) return;

        showLoadingDialog();
        ApiManager.getInstance().agree(forumData.getId(), !priseCountView.isSelected(), new ApiCallback<Response>(context) {
            @Override
            public void onSuccess(Response rs) {
                priseCountView.setSelected(!priseCountView.isSelected());
                if (priseCountView.isSelected()) {
                    forumData.setTotalCount(forumData.getTotalCount() + 1L);
                    forumData.setAgreeFlag(true);
                } else {
                    forumData.setTotalCount(forumData.getTotalCount() - 1L);
                    forumData.setAgreeFlag(false);
                }
                priseCountView.setText(String.valueOf(forumData.getTotalCount()));
                priseCountView.setSelected(forumData.isAgreeFlag());

                EventBus.getDefault().post(new ForumPriseAndShareCountUpdateEvent(forumData));
            }

            @Override
            public void onStop() {
                ForumVideoFlowActivity.this.hideLoadingDialog();
            }
        });
    }

    /**
     * The share sheet opens at once, with the first media's large thumbnail when there is one. The
     * share count goes up only after the server confirms the share, and no loading dialog is shown
     * for it.
     */
    private void onShareClick(View view) {
        if (forumData == null) return;
        String url = null;
        List<Forum2MediaBean> mediaList = forumData.getMediaList();
        if (null != mediaList && 0 < mediaList.size()) {
            url = mediaList.get(0).getLargeThumbnailUrl();
        }
        // The configured share-page prefix is a format string filled with the post id; Locale.US
        // keeps the number from being written in locale-specific digits.
        Sharekit.shareForumPage("示例应用", forumData.getTitle(), String.format(Locale.US, TimaConfig.getInstance().getSharePagePrefix(), forumData.getId()),
                R.drawable.ic_launcher_share, url);
        ApiManager.getInstance().share(forumData.getId(), new ApiCallback<Response>(context) {
            @Override
            public void onSuccess(Response data) {
                forumData.setShareCount(forumData.getShareCount() + 1L);
                shareCountView.setText(String.valueOf(forumData.getShareCount()));
                EventBus.getDefault().post(new ForumPriseAndShareCountUpdateEvent(forumData));
            }
        });
    }

    /**
     * Works the same way as the like toggle. Un-collecting is clamped at zero, so a count of 0
     * stays 0 instead of dropping to -1. A toast is shown only on collect.
     */
    private void onCollectClick(View view) {
        if (!UserManage.getInstance().isLoginCheckAndJump(context)) return;
        if (forumData == null) return;

        showLoadingDialog();
        ApiManager.getInstance().collect(forumData.getId(), !collectCountView.isSelected(), new ApiCallback<Response>(context) {
            @Override
            public void onSuccess(Response rs) {
                collectCountView.setSelected(!collectCountView.isSelected());
                if (collectCountView.isSelected()) {
                    ToastUtils.showToast(context, "收藏成功");
                    forumData.collectionCount = forumData.collectionCount + 1;
                    forumData.collectionFlag = true;
                } else {
                    forumData.collectionCount = forumData.collectionCount - 1;
                    if (forumData.collectionCount < 0)
                        forumData.collectionCount = 0;
                    forumData.collectionFlag = false;
                }
                collectCountView.setText(String.valueOf(forumData.collectionCount));
                collectCountView.setSelected(forumData.collectionFlag);

                EventBus.getDefault().post(new CollectUpdateEvent(forumData));
            }

            @Override
            public void onStop() {
                ForumVideoFlowActivity.this.hideLoadingDialog();
            }
        });
    }

    private void onGoodsIconClick(View view) {
        showGoodsList();
    }

    private void onMoreClick(View view) {
        showMorePopup();
    }

    /**
     * Returning false leaves the info event to any other handlers.
     */
    private boolean onVideoInfo(IMediaPlayer mp, int what, int extra) {
        // 3: first video frame rendered
        if (what == 3) {
            fadeOut(thumbImageView);
        }
        return false;
    }

    /**
     * The background, the list itself and both close buttons all just close the goods panel.
     */
    private void onGoodsBgClick(View view) {
        hideGoodsList();
    }

    private void onGoodsListClick(View view) {
        hideGoodsList();
    }

    private void onGoodsCloseClick(View view) {
        hideGoodsList();
    }

    public void clickBack(View v) {
        finish();
    }

    private void onGoodsCloseTwoClick(View view) {
        hideGoodsList();
    }

    private void onShowMoreClick(View view) {
        showFullContent();
    }

    private void onShowLessClick(View view) {
        showLessContent();
    }

    /**
     * InteractViewListener callbacks. showMorePopup passes this activity as that listener, and
     * both callbacks map onto the loading dialog.
     */
    @Override
    public void interactShowLoading() {
        showLoadingDialog();
    }

    @Override
    public void interactHideLoading() {
        hideLoadingDialog();
    }

    /**
     * Back first closes an open goods panel; only when the panel was already closed does the
     * screen finish.
     */
    @Override
    public void onBackPressed() {
        boolean hidden = hideGoodsList();
        if (hidden) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(com.quarero.carnet.m.main.R.layout.sns2_activity_forum_video_flow);

        // Missing extras give id 0, which the details request still receives.
        forumId = getIntent().getLongExtra(KEY_DATA, 0L);
        View titleBar = findViewById(R.id.title_bar);
        FrameLayout.LayoutParams titleBarParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        // Pushes the title bar below the status bar by setting its top margin to the status bar
        // height. The cast requires the title bar's parent to be a FrameLayout.
        titleBarParams.setMargins(titleBarParams.leftMargin, ScreenUtil.getStatusBarHeight(this), titleBarParams.rightMargin, titleBarParams.bottomMargin);
        titleBar.setLayoutParams(titleBarParams);

        // Built before bindViews, because onVideoTouch reads it on every touch.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                LogUtils.d(TAG, "onDown, e:" + e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                pauseOrPlay();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogUtils.d(TAG, "onFling, velocityY:" + velocityY);
                // The vertical check is made first: a downward fling faster than 4000 goes to
                // handlePreviousVideo. Otherwise handleNextVideo runs whenever velocityX is above
                // -4000.
                if (velocityY > 4000) {
                    handlePreviousVideo();
                } else if (velocityX > -4000) {
                    handleNextVideo();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                showMorePopup();
            }

        });
        bindViews();
        loadForumDetails();
        // Registration comes last, after views exist, so event handlers never touch unbound
        // fields; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForumDeletedEvent event) {
        // Closes only when the deleted post matches the id this screen was opened with.
        if (event.getForum1DataBean().getId() == forumId) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        play();
    }

    /**
     * The replay overlay is shown whenever a loaded video is paused, and hidden again by play.
     */
    public void pause() {
        if (forumData == null) return;

        if (videoView.getmUri() != null) {
            videoView.pause();
            replayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by a confirmed single tap on the video.
     */
    public void pauseOrPlay() {
        if (forumData == null) return;

        if (videoView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        if (forumData == null) return;

        if (videoView.getmUri() != null) {
            videoView.start();
            replayView.setVisibility(View.GONE);
        }
    }


    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * Runs on the UI thread so request callbacks may call it from any thread. Nothing is shown
     * once the activity is finishing. A single dialog is created lazily and reused, with a null
     * message by default.
     */
    public void showLoadingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                if (null == loadingDialog) {
                    loadingDialog = new TimaLoadingDialog(ForumVideoFlowActivity.this, null);
                }
                loadingDialog.setMsg(msg);
                TimaUtil.showDialogWithoutStatusBar(loadingDialog, getWindow());
            }
        });
    }

    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both dialog methods skip their work while the activity is finishing.
                if (isFinishing())
                    return;
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onMessageEvent(CollectUpdateEvent event) {
        if (forumData == null) return;
        if (forumData.getId() == event.getForum1DataBean().getId()) {
            forumData.collectionCount = event.getForum1DataBean().collectionCount;
            forumData.collectionFlag = event.getForum1DataBean().collectionFlag;
            refreshViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForumPriseAndShareCountUpdateEvent event) {
        if (forumData == null) return;

        Forum1DataBean updatedForum = event.getForum1DataBean();
        if (forumData.getId() == updatedForum.getId()) {
            forumData.setTotalCount(updatedForum.getTotalCount());
            forumData.setAgreeFlag(updatedForum.isAgreeFlag());
            forumData.setShareCount(updatedForum.getShareCount());
            refreshViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FollowUserEvent event) {
        Forum1DataBean updatedForum = event.getForum1DataBean();
        // Matches by author rather than by post, so following from any screen updates every post
        // by that user. It rebinds only when the flag actually differs.
        if (forumData != null && updatedForum != null && updatedForum.getUserId() == forumData.getUserId()) {
            if (forumData.followFlag != updatedForum.followFlag) {
                forumData.followFlag = updatedForum.followFlag;
                refreshViews();
            }
        }
    }

    /**
     * Fades from transparent to opaque over 200 ms.
     */
    public static void fadeIn(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }

        v.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        v.startAnimation(animation);
    }

    /**
     * Visibility becomes GONE right after the 200 ms fade starts, so fadeIn's visibility check
     * sees the view as hidden at once.
     */
    public static void fadeOut(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }

        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        v.startAnimation(animation);
        v.setVisibility(View.GONE);
    }

}
