/*
 * Shows the comments of one topic in a bottom-style sheet, lets the user post a top-level comment
 * or a reply, and loads a banner ad under the list. onBottomStyleOnCreate reads the topic and
 * writer ids from the intent and wires the comment list to a cursor-paged loader, whose
 * requestTopicList fetches each page through ApiManager. The shared replyComment field decides
 * whether the next post is a reply. resetInput clears it, and a successful post refreshes the list
 * so the new comment appears.
 */
package com.quarero.app.main.sns2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beizi.fusion.BannerAd;
import com.beizi.fusion.BannerAdListener;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.quarero.app.main.sns2.adapter.CommentsAdapter;
import com.quarero.app.main.sns2.adapter.PagedCussorLoadTool;
import com.quarero.app.main.sns2.adapter.TopicLinearAdapter;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.request.PublishCommentRequest;
import com.quarero.app.main.sns2.response.CommentsListResponse;
import com.quarero.app.main.sns2.response.Forum2CommentBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.view.BottomStyleActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.KeyboardKit;

import java.util.LinkedList;

import skin.support.widget.SkinCompatSupportable;

/**
 * "评论"页面
 */
public class AllCommentsActivity extends BottomStyleActivity implements TopicLinearAdapter.OnItemClickListener, View.OnClickListener, CommentsAdapter.OnItemClickListener, SkinCompatSupportable {

    private static final String TAG = "AllCommentsActivity";
    /**
     * Intent extra keys that startActivity writes and onBottomStyleOnCreate reads back, so the two
     * must match.
     */
    private static String KEY_DATA = "keyData",KEY_DATA_WRITER_ID="keyDataWriterId";
    private RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Backing list shared by the adapter and the paged loader: the loader fills it and the adapter
     * renders it.
     */
    private LinkedList<Forum2CommentBean> comments = new LinkedList<>();
    private CommentsAdapter commentsAdapter;
    private long topicId;
    private PagedCussorLoadTool pagedLoadTool;
    private EditText commentInput;
    private BannerAd bannerAd;
    /**
     * Comment being replied to, where null means the next post is a top-level comment on the
     * topic. onItemComment sets it and resetInput clears it.
     */
    private Forum2CommentBean replyComment;

    /**
     * Creates the banner ad over the fl_ad_banner container and requests an ad sized to the full
     * screen width. The listener only logs, except when the ad is closed.
     */
    private void loadBannerAd() {
        LogUtils.d("BannerAd: 准备加载Banner广告");
        FrameLayout adContainer = findViewById(R.id.fl_ad_banner);
        bannerAd = new BannerAd(this, "YOUR_BANNER_AD_ID", new BannerAdListener() {
            @Override
            public void onAdShown() {
                LogUtils.d("BannerAd: onAdShown()");
            }

            @Override
            public void onAdFailed(int i) {
                LogUtils.e("BannerAd: 广场评论底部广告加载失败:" + i);
            }

            @Override
            public void onAdClick() {
                LogUtils.d("BannerAd: onAdClick()");
            }

            @Override
            public void onAdClosed() {
                LogUtils.d("BannerAd: onAdClosed()");
                // Empties the container once the ad is closed, so no blank ad view stays under the
                // comments.
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
            }

            @Override
            public void onAdLoaded() {
                LogUtils.d("BannerAd: onAdLoaded()");
            }
        }, 5000);
        // Ad size is given in dp. For example, a 1080 px screen at density 3 gives 360 dp, and 360
        // / 6.4 = 56.25 rounds to a 56 dp high banner.
        int width = SizeUtils.px2dp(ScreenUtils.getAppScreenWidth());
        // 宽高比
        float ratio = 6.4f;
        bannerAd.loadAd(width, Math.round(width / ratio), adContainer);
    }


    @Override
    public void onBottomStyleOnCreate(@Nullable Bundle savedInstanceState) {
        // Both ids default to 0 when the extra is missing.
        long writerId=getIntent().getLongExtra(KEY_DATA_WRITER_ID, 0);
        topicId = getIntent().getLongExtra(KEY_DATA, 0);

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        commentsAdapter = new CommentsAdapter(mContext, comments, writerId);
        recyclerView.setAdapter(commentsAdapter);
        commentsAdapter.setOnItemClickListener(this);

        // A tap that reaches the root view closes the page.
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LogUtil.E("requestTopicList ..isCurrentThread1  " + (Looper.getMainLooper().isCurrentThread()));
        // The loader is given requestTopicList to fetch pages by cursor. requestTopicListCache has
        // an empty body, so no cached page is delivered.
        pagedLoadTool = new PagedCussorLoadTool<Forum2CommentBean>(mContext, findViewById(R.id.rootView), commentsAdapter, comments, false) {
            @Override
            public void requestTopicList(long cussor, TopicListResponseListener<Forum2CommentBean> listener) {
                LogUtil.E("requestTopicList ..isCurrentThread2  " + (Looper.getMainLooper().isCurrentThread()));
                // A cursor of 0 marks a load from the start, so any reply target and typed draft
                // are cleared along with it.
                if (cussor == 0)
                    resetInput();
                ApiManager.getInstance().getTopicComment(topicId, cussor, new ApiCallback<CommentsListResponse>(AllCommentsActivity.this.mContext) {
                    @Override
                    public void onSuccess(CommentsListResponse rs) {
                        // Keeps expansion across reloads: any comment whose gid the adapter
                        // already records as expanded is marked expanded before the page reaches
                        // the listener, so a refresh does not collapse it.
                        for (Forum2CommentBean bean : rs.getRecord())
                            if (commentsAdapter.expanded.contains(bean.getGid()))
                                bean.setExpanded(true);
                        listener.onSuccess(rs, rs.getRecord());
                        // The other field of the response is used as the total count shown in the
                        // title.
                        setCommentCount(rs.getOther());
                    }

                    @Override
                    public void onFailed(Response rs) {
                        super.onFailed(rs);
                        listener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                        // On failure the title falls back to a count of 0.
                        setCommentCount(0);
                    }
                });
            }

            @Override
            public void requestTopicListCache(TopicListResponseListener<Forum2CommentBean> listener) {
            }
        };
        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        commentInput = findViewById(R.id.commentInput);
        loadBannerAd();
    }

    /**
     * Writes the total into the title text and also stores it as the title view's tag.
     */
    private void setCommentCount(long total) {
        title.setText("共" + total + "条评论");
        title.setTag(total);
    }

    @Override
    public void applySkin() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        } else if (v.getId() == R.id.comment) {
            // Posting needs a logged-in user; when the check returns false nothing is sent.
            if (!UserManage.getInstance().isLoginCheckAndJump(mContext)) return;
            String content = commentInput.getText().toString();
            // Empty input is ignored without any message.
            if (!TextUtils.isEmpty(content)) {
                showLoadingDialog();

                PublishCommentRequest request = null;
                // replyComment picks the request form. Null posts on the topic by topicId;
                // otherwise the request is built from the comment being replied to.
                if (replyComment == null)
                    request = new PublishCommentRequest(topicId, content);
                else
                    request = new PublishCommentRequest(replyComment, content);
                ApiManager.getInstance().publishComment(request, new ApiCallback<Forum2CommentBean>(mContext) {
                    @Override
                    public void onSuccess(Forum2CommentBean comment) {
                        // After a successful post, the input and reply target are cleared and the
                        // list reloads.
                        resetInput();
                        AllCommentsActivity.this.pagedLoadTool.autoRefresh();
                    }

                    @Override
                    public void onStop() {
                        // The loading dialog shown before the request is hidden in onStop rather
                        // than in onSuccess.
                        super.onStop();
                        hideLoadingDialog();
                    }
                });
            }
        }
    }

    /**
     * Restores the default hint and empties the text. It is called on loads from cursor 0 and
     * after a successful post.
     */
    private void resetInput() {
        replyComment = null;
        commentInput.setHint("请留下您的精彩评论吧");
        commentInput.setText("");
    }

    @Override
    public void onClickUer(Forum2CommentBean data) {
        // Opens the commenter's personal page; a null item is ignored.
        if (data != null)
            OtherManPersonalCenterActivity.startActivity(mContext, data.getCommentUserId());
    }

    @Override
    public void onDestroy() {
        // bannerAd is still null if the page is destroyed before loadBannerAd has run.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(TopicInfoBean data) {
        TopicDetailActivity.startActivity(mContext, data.getNo());
    }

    public static void startActivity(Context mContext, long topicId,long writerId) {
        Intent intent = new Intent();
        intent.setClass(mContext, AllCommentsActivity.class);
        intent.putExtra(KEY_DATA, topicId);
        intent.putExtra(KEY_DATA_WRITER_ID, writerId);
        mContext.startActivity(intent);
    }

    @Override
    public void onItemComment(Forum2CommentBean data) {
        // Switches the input into reply mode: the tapped comment becomes the target, the hint
        // names its author, any draft is cleared and the keyboard opens.
        replyComment = data;
        commentInput.setHint("回复 @" + data.getCommentNickname());
        commentInput.setText("");
        KeyboardKit.showSoftInput(commentInput);
    }

    @Override
    public int getBottomStyleContentView() {
        return R.layout.sns2_activity_all_comments;
    }

    @Override
    public String getBottomStyleTitle() {
        return "全部评论";
    }

    @Override
    public int getBottomStyleGroupWeight() {
        return 4;
    }
}
