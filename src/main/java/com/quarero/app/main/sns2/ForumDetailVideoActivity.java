/*
 * Shows one forum post as a single video page. The post id comes from the launch intent, and the
 * page fetches the post details and binds them into one reusable video view holder. The video
 * plays only while the page is in the foreground. The resumed flag is shared between the lifecycle
 * callbacks and the network callback, so a response that arrives while paused does not start
 * playback. An event-bus subscription closes the page when the same post is reported deleted.
 */
package com.quarero.app.main.sns2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.quarero.app.main.sns2.adapter.ForumAdapter;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.ForumDeletedEvent;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频播放详情页面
 */
public class ForumDetailVideoActivity extends BaseActivity implements InteractViewListener {
    private final static String TAG = "RecommendTopicActivity";
    /**
     * Intent extra key carrying the post id; startActivity writes it and onCreate reads it back.
     */
    private final static String KEY_DATA = "keyData";

    public ForumAdapter.VideoViewHolder videoViewHolder;
    private long forumId;
    /**
     * True between onResume and onPause; the detail callback reads it to decide whether to start
     * playback.
     */
    private boolean resumed;

    public static void startActivity(Context mContext, long forumId) {
        Intent intent = new Intent();
        intent.setClass(mContext, ForumDetailVideoActivity.class);
        intent.putExtra(KEY_DATA, forumId);
        mContext.startActivity(intent);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void interactHideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void interactShowLoading() {
        showLoadingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_forum_detail_video);
        // A missing extra yields id 0, and that value is still sent to the detail request.
        this.forumId = getIntent().getLongExtra(KEY_DATA, 0);
        videoViewHolder = new ForumAdapter.VideoViewHolder(mContext, findViewById(R.id.groupForum), this, true, false);
        // Paired with eventOff in onDestroy.
        videoViewHolder.eventOn();
        loadDetails();
        // The subscriber only needs forumId, which is already set at this point; the registration
        // is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        videoViewHolder.eventOff();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        videoViewHolder.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForumDeletedEvent event) {
        // Only deleting the post shown here closes the page; other deletion events are ignored.
        if (event.getForum1DataBean().getId() == forumId) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        videoViewHolder.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Called on every resume, including the first, which can come before any details have been
        // bound.
        videoViewHolder.play();
    }

    private void loadDetails() {
        // The dialog is dismissed in the callback's onStop hook, not in onSuccess or onFailed.
        showLoadingDialog();
        ApiManager.getInstance()
                .forumDetails(forumId, new ApiCallback<Forum1DataBean>(mContext) {
                    @Override
                    public void onSuccess(Forum1DataBean rs) {
                        // A null body binds nothing and leaves the page open with empty views.
                        if (rs != null) {
                            videoViewHolder.titleViewTool.bindTitle(rs);
                            videoViewHolder.bindMediaGroupVideo(rs);
                            videoViewHolder.interactViewTool.bindData(rs);
                            // Keeps the bean on the item view's tag, next to the views it was
                            // bound into.
                            videoViewHolder.itemView.setTag(rs);
                            // Playback starts only once the title, media and interaction views
                            // hold the data, and only while the page is in the foreground.
                            if (resumed) {
                                videoViewHolder.play();
                            }
                        }
                    }

                    @Override
                    public void onFailed(Response rs) {
                        super.onFailed(rs);
                        // A failed detail request closes the page once the base callback has
                        // handled the response.
                        finish();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        hideLoadingDialog();
                    }
                });
    }
}
