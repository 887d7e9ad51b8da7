/*
 * Plays a vertical feed of forum videos that starts from one post. The post id from the launch
 * intent is fetched first, and that post becomes the only entry of the adapter. Pushed
 * recommendations for it are then appended, with ad placeholder entries mixed in. The activity
 * owns a lazily created loading dialog, a goods panel shown over the feed, and the recycler view
 * whose tail text reports loading progress. Callbacks reach private state through static
 * accessors, and playback follows the activity lifecycle through the adapter.
 */
package com.quarero.app.main.sns2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.adapter.FlowVideoAdapter;
import com.quarero.app.main.sns2.adapter.FlowViewHolder;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.ForumDeletedEvent;
import com.quarero.app.main.sns2.flow.VideoPlayRecyclerView;
import com.quarero.app.main.sns2.response.Forum0ListResponse;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.ForumAdType;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.view.GoodsListView;
import com.quarero.app.main.sns2.view.TitleViewTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.utils.ScreenUtil;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.util.AdUtils;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频流播放
 */
public class ForumVideoFlowActivity2 extends AppCompatActivity implements InteractViewListener {

    private final static String TAG = "ForumVideoFlowActivity";
    private final static String KEY_DATA = "keyData";

    private VideoPlayRecyclerView recyclerView;
    private FlowVideoAdapter adapter;
    private TimaLoadingDialog loadingDialog;
    private long forumId;
    /**
     * Set to this activity in onCreate; handed to API callbacks and popups through
     * getActivityContext.
     */
    private Context context;

    private View moreView;
    private View goodsViewBg;
    private ScrollView goodsListScrollView;
    private GoodsListView goodsListView;

    /**
     * Number of videos placed between two consecutive ad entries after the first ad; see the
     * worked example in loadPushList.
     */
    private final int adInterval = 4;

    public static void startActivity(Context mContext, long forumId) {
        Intent intent = new Intent();
        intent.setClass(mContext, ForumVideoFlowActivity2.class);
        intent.putExtra(KEY_DATA, forumId);
        mContext.startActivity(intent);
    }

    public void clickBack(View view) {
        finish();
    }

    private void loadForumDetails() {
        // The tail text tracks progress: set here while the starting post is fetched, replaced in
        // loadFlowVideo, and replaced again when the push request stops.
        recyclerView.setTailTips("数据加载中...");
        showLoadingDialog();
        ApiManager.getInstance().forumDetails(forumId, new ApiCallback<Forum1DataBean>(context) {
            @Override
            public void onSuccess(Forum1DataBean rs) {
                // A null body is handled like a failed request: toast, hide the dialog, close the
                // page.
                if (rs == null) {
                    ToastUtils.showToast(ForumVideoFlowActivity2.this, "无效视频信息！");
                    hideLoadingDialog();
                    finish();
                    return;
                }
                loadFlowVideo(rs);
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                ToastUtils.showToast(ForumVideoFlowActivity2.this, "无效视频信息！");
                hideLoadingDialog();
                finish();
            }

            @Override
            public void onStop() {
                // Hides the dialog when the detail request stops; a successful fetch does not hide
                // it elsewhere.
                hideLoadingDialog();
            }
        });
    }

    private void loadFlowVideo(Forum1DataBean data) {
        List<Forum1DataBean> list = new ArrayList<>();
        list.add(data);
        // The adapter gets a one-item list holding the starting post; recommendations are later
        // appended after it with addVideos.
        adapter.setVideos(list);

        recyclerView.setTailTips("正在加载精彩视频...");
        // Recommendations are requested with the fetched post's own id, not the intent value.
        loadPushList(data.getId());
    }

    private void loadPushList(long forumId) {
        ApiManager.getInstance().forumListPush(forumId, new ApiCallback<Forum0ListResponse>(context) {
            @Override
            public void onSuccess(Forum0ListResponse rs) {
                List<Forum1DataBean> list = rs.getRecord();
                LogUtils.d("翻页视频,联网获取条数: " + list.size());
                // An empty result adds nothing to the feed, not even an ad entry.
                if (list.isEmpty()) return;
                // Ads go in at indices 1, 6, 11 and so on, each checked against the growing list.
                // With 6 videos: insert at 1 (size 7), index becomes 6, 7 >= 6 so insert at 6
                // (size 8), index becomes 11, then stop. The result is v0, ad, v1 to v4, ad, v5. A
                // single video gets one ad appended after it.
                int index = 1;
                // 每隔 adInterval 条视频插入一条广告
                while (list.size() >= index) {
                    // The placeholder bean has only its ad type set, with no id or media.
                    Forum1DataBean forum1DataBean = new Forum1DataBean();
                    forum1DataBean.setForumAdType(ForumAdType.beiZiAd);
                    list.add(index, forum1DataBean);
                    index += adInterval + 1;
                }

                // Appended after the starting post through the static accessor, since this runs
                // inside the anonymous callback.
                getVideoAdapter(ForumVideoFlowActivity2.this).addVideos(list);
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                LogUtils.d("翻页视频,获取失败: ", rs);
                ToastUtils.showToast(getActivityContext(ForumVideoFlowActivity2.this), "获取更多视频失败！");
            }

            @Override
            public void onStop() {
                // The final tail text is set in the stop hook rather than in onSuccess, so it is
                // not tied to the result having records.
                getRecyclerView(ForumVideoFlowActivity2.this).setTailTips("暂无更多推荐视频");
            }
        });
    }

    /**
     * Closes the goods panel if it is open and reports whether it did; onBackPressed uses that
     * result to consume the press. Scrolling to the top first means the list opens at its head
     * next time, and release() is then called on the list view.
     */
    private boolean hideGoodsPanel() {
        if (goodsViewBg.getVisibility() == View.VISIBLE) {
            goodsListScrollView.fullScroll(ScrollView.FOCUS_UP);
            goodsViewBg.setVisibility(View.GONE);
            goodsListView.release();
            return true;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        moreView = findViewById(R.id.more);
        moreView.setVisibility(View.GONE);
        moreView.setOnClickListener(v -> {

        });

        goodsViewBg = findViewById(R.id.goods_view_bg);
        goodsViewBg.setVisibility(View.GONE);
        // 点击关闭购物列表
        goodsViewBg.setOnClickListener(v -> onGoodsBgClick(v));

        goodsListView = findViewById(R.id.goods_list_view);
        // Tapping the list itself also closes the panel, as do the backdrop and both close
        // buttons.
        goodsListView.setOnClickListener(v -> onGoodsListClick(v));
        goodsListScrollView = findViewById(R.id.goods_list_scroll_view);
        findViewById(R.id.goods_list_close).setOnClickListener(v -> onGoodsCloseClick(v));
        findViewById(R.id.goods_list_close2).setOnClickListener(v -> onGoodsClose2Click(v));
    }

    private void onGoodsBgClick(View view) {
        hideGoodsPanel();
    }

    private void onGoodsListClick(View view) {
        hideGoodsPanel();
    }

    private void onGoodsCloseClick(View view) {
        hideGoodsPanel();
    }

    private void onGoodsClose2Click(View view) {
        hideGoodsPanel();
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
    public void onBackPressed() {
        // A back press first closes an open goods panel; the activity goes back only when no panel
        // is open.
        if (hideGoodsPanel()) return;
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.sns2_activity_forum_video_flow2);
        forumId = getIntent().getLongExtra(KEY_DATA, 0);
        View titleBar = findViewById(R.id.title_bar);
        // The cast requires the title bar's parent to be a FrameLayout. The new top margin pushes
        // the bar below the status bar.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        lp.setMargins(lp.leftMargin, ScreenUtil.getStatusBarHeight(this), lp.rightMargin, lp.bottomMargin);
        titleBar.setLayoutParams(lp);

        recyclerView = findViewById(R.id.recyclerView);

        // The listener routes requests from the view holders to this activity's loading dialog,
        // popup menu and goods panel.
        adapter = new FlowVideoAdapter(this, new FlowViewHolder.Listener() {
            @Override
            public void hideLoading() {
                hideLoadingDialog();
            }

            @Override
            public void showContextMenu(Forum1DataBean data) {
                // With null data no menu opens.
                if (data != null) {
                    TitleViewTool.showMorePopWindow(getActivityContext(ForumVideoFlowActivity2.this), data, ForumVideoFlowActivity2.this, true);
                }
            }

            @Override
            public void showGoodsList(Forum1DataBean data) {
                LogUtils.d("用户点击了视频播放界面的'购物|购买视频同款'");
                showGoodsPanelFor(ForumVideoFlowActivity2.this, data);
            }

            @Override
            public void showLoading() {
                showLoadingDialog();
            }
        });
        // The adapter is attached before loadForumDetails, because that method's callbacks fill
        // it.
        recyclerView.setAdapter(this.adapter);

        bindViews();

        loadForumDetails();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdUtils.destroyDrawAd(this);
        adapter.reset();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForumDeletedEvent event) {
        // Only the starting post's id is compared, so deleting a recommended video further down
        // the feed does not close the page.
        if (event.getForum1DataBean().getId() == forumId) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.onPlay();
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread so that network callbacks can call it, and skipped once
                // the activity is finishing. The dialog is created on first use and reused after
                // that; the no-argument form passes a null message.
                if (isFinishing()) return;
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(ForumVideoFlowActivity2.this, null);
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
                if (isFinishing()) return;
                // Dismisses only a dialog that exists and is showing, so calling this before any
                // show, or twice, does nothing.
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showGoodsPanel(Forum1DataBean item) {
        // Nothing opens for a null item or for one whose goods list is empty.
        if (item == null || item.getGoodList().isEmpty()) return;
        goodsListView.setup(item);
        goodsViewBg.setVisibility(View.VISIBLE);
    }

    // 静态访问方法
    public static void showGoodsPanelFor(ForumVideoFlowActivity2 activity, Forum1DataBean item) {
        // Forwards to the private showGoodsPanel; the adapter listener's showGoodsList uses it.
        activity.showGoodsPanel(item);
    }

    public static Context getActivityContext(ForumVideoFlowActivity2 activity) {
        return activity.context;
    }

    public static void loadFlowVideoFor(ForumVideoFlowActivity2 activity, Forum1DataBean data) {
        activity.loadFlowVideo(data);
    }

    public static FlowVideoAdapter getVideoAdapter(ForumVideoFlowActivity2 activity) {
        return activity.adapter;
    }

    public static VideoPlayRecyclerView getRecyclerView(ForumVideoFlowActivity2 activity) {
        return activity.recyclerView;
    }

    public static TimaLoadingDialog getLoadingDialog(ForumVideoFlowActivity2 activity) {
        return activity.loadingDialog;
    }

    public static TimaLoadingDialog setLoadingDialog(ForumVideoFlowActivity2 activity, TimaLoadingDialog dialog) {
        // Replaces the activity's dialog and returns the same instance; show and hide then use the
        // dialog set here.
        activity.loadingDialog = dialog;
        return dialog;
    }
}
