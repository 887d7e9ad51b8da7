/*
 * Shows one forum post with image content by reusing the list's image view holder on this screen's
 * layout. onCreate reads the forum id, builds the holder, fetches details through loadForumDetail
 * and registers for EventBus events. The fetched bean is bound to the holder's title, media and
 * interaction parts, and a failed fetch closes the page. A deletion event for the same id also
 * closes it.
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
 * 广场帖子详情（图文内容）
 */
public class ForumDetailImageActivity extends BaseActivity implements InteractViewListener {
    private static final String TAG = "RecommendTopicActivity";
    private static final String KEY_DATA = "keyData";
    /**
     * Holder built over the groupForum view. Its eventOn in onCreate is paired with eventOff in
     * onDestroy.
     */
    public ForumAdapter.ImageViewHolder imageHolder;
    private long forumId;

    private void loadForumDetail() {
        showLoadingDialog();
        ApiManager.getInstance().forumDetails(forumId, new ApiCallback<Forum1DataBean>(mContext) {
            @Override
            public void onSuccess(Forum1DataBean bean) {
                if (bean != null) {
                    imageHolder.titleViewTool.bindTitle(bean);
                    imageHolder.bindMediaGroupImage(bean);
                    imageHolder.interactViewTool.bindData(bean);
                    // The bean is kept as the item view's tag.
                    imageHolder.itemView.setTag(bean);
                }
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                ForumDetailImageActivity.this.finish();
            }

            @Override
            public void onStop() {
                super.onStop();
                hideLoadingDialog();
            }
        });
    }

    public static void startActivity(Context mContext, long forumId) {
        Intent intent = new Intent();
        intent.setClass(mContext, ForumDetailImageActivity.class);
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
        setContentView(R.layout.sns2_activity_forum_detail_image);
        forumId = getIntent().getLongExtra(KEY_DATA, 0);
        imageHolder = new ForumAdapter.ImageViewHolder(mContext, findViewById(R.id.groupForum), this, true, false);
        imageHolder.eventOn();
        loadForumDetail();
        // Registering here and unregistering in onDestroy ties the subscription to the page's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        imageHolder.eventOff();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForumDeletedEvent event) {
        // Runs on the main thread, and events for other ids are ignored. For example, deleting
        // post 7 while viewing post 9 leaves this page open.
        if (event.getForum1DataBean().getId() == forumId) //如果有其他广场帖子删除，不影响当前页面。
            finish();
    }
}
