/*
 * Lets the user choose shop orders while publishing and returns them to the caller. On creation it
 * builds a vertical list of shop orders and a two-column staggered grid of recommended goods, then
 * starts a refresh that loads both through ApiManager. Checking or unchecking an order arrives as
 * a ShopOrderCheckedEvent on EventBus, which keeps selectedOrders and the count on the complete
 * button in step. The complete button returns selectedOrders as a parcelable list under
 * keyCheckAble with RESULT_OK, and back finishes with no result.
 */
package com.quarero.app.main.sns2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.adapter.ShopSelectAdapter;
import com.quarero.app.main.sns2.adapter.ShopSelectRecommendGoodsAdapter;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.ShopOrderCheckedEvent;
import com.quarero.app.main.sns2.response.GoodsBean;
import com.quarero.app.main.sns2.response.RecommendGoodsResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.ShopOrderBean;
import com.quarero.app.main.sns2.response.ShopOrdersResponse;
import com.quarero.app.main.sns2.view.SpacesItemDecoration;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishShopSelectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "RecommendTopicActivity";

    /**
     * Used both as the boolean extra on launch and as the result key for the selected order list.
     */
    public static final String keyCheckAble = "keyData";

    public TextView completeView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private List<ShopOrderBean> shopOrders = new ArrayList<>();
    /**
     * Holds the beans whose check events said checked; its size is the count shown on the complete
     * button.
     */
    private ArrayList<ShopOrderBean> selectedOrders = new ArrayList<>();
    private View emptyView;
    private ShopSelectAdapter shopAdapter;
    private RecyclerView recommendRecyclerView;
    private ShopSelectRecommendGoodsAdapter recommendAdapter;
    private List<GoodsBean> recommendGoods = new ArrayList<>();
    private View recommendTitleView;

    private void updateCompleteText() {
        // With three orders checked, for example, this reads 完成(3).
        completeView.setText("完成(" + selectedOrders.size() + ")");
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent mIntent = new Intent();
        mIntent.setClass(activity, PublishShopSelectActivity.class);
        mIntent.putExtra(keyCheckAble, true);
        activity.startActivityForResult(mIntent, requestCode);
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickComplete(View view) {
        Intent intent = new Intent();
        // The caller reads this list with a parcelable-list getter under the same key used for the
        // launch flag.
        intent.putParcelableArrayListExtra(keyCheckAble, selectedOrders);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_publish_shop_select);
        completeView = findViewById(R.id.complete);
        completeView.setOnClickListener(this::clickComplete);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(8, false);
        recyclerView.addItemDecoration(spacesItemDecoration);
        shopAdapter = new ShopSelectAdapter(mContext, shopOrders);
        recyclerView.setAdapter(shopAdapter);
        recommendTitleView = findViewById(R.id.recommendTitle);
        recommendRecyclerView = findViewById(R.id.recyclerViewRecommend);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recommendRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        SpacesItemDecoration recommendSpacesItemDecoration = new SpacesItemDecoration(8, true);
        recommendRecyclerView.addItemDecoration(recommendSpacesItemDecoration);
        recommendAdapter = new ShopSelectRecommendGoodsAdapter(mContext, recommendGoods);
        recommendRecyclerView.setAdapter(recommendAdapter);

        // Shows 完成(0) before anything loads.
        updateCompleteText();
        // setRefreshing(true) only shows the spinner and does not call the listener, so onRefresh
        // is invoked by hand right after.
        refreshLayout.setRefreshing(true);
        onRefresh();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the register at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Orders and recommended goods load in parallel on each refresh, and each successful reply
        // replaces its own list.
        ApiManager.getInstance().shopOrders(1, 9999, new ApiCallback<ShopOrdersResponse>(mContext) {
            @Override
            public void onSuccess(ShopOrdersResponse rs) {
                if (rs != null) {
                    shopOrders.clear();
                    shopOrders.addAll(rs.record);
                    // A successful reload drops every earlier selection, since the order list now
                    // holds the freshly loaded beans.
                    selectedOrders.clear();
                    // The empty view appears only when the reply holds zero orders; a failed
                    // request leaves it as it was.
                    if (rs.record.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (shopAdapter != null) {
                        shopAdapter.notifyDataSetChanged();
                    }
                }
                LogUtils.d(TAG, "loadVipInfo OK:" + rs);
            }

            @Override
            public void onFailed(Response rs) {
                LogUtils.d(TAG, "loadVipInfo Failed:" + rs);
            }

            @Override
            public void onStop() {
                super.onStop();
                // Only this request's onStop stops the spinner; the goods request leaves it alone,
                // so the spinner can stop before recommendations arrive.
                refreshLayout.setRefreshing(false);
            }
        });
        ApiManager.getInstance().recommendGoods(1, 100, new ApiCallback<RecommendGoodsResponse>(mContext) {
            @Override
            public void onSuccess(RecommendGoodsResponse rs) {
                if (rs != null) {
                    // A null record leaves the previous goods and the title's visibility
                    // unchanged.
                    if (rs.record != null) {
                        recommendGoods.clear();
                        recommendGoods.addAll(rs.record);

                        // The recommend title is visible only when at least one good came back.
                        if (rs.record.size() > 0) {
                            recommendTitleView.setVisibility(View.VISIBLE);
                        } else {
                            recommendTitleView.setVisibility(View.GONE);
                        }

                        if (recommendAdapter != null) {
                            recommendAdapter.notifyDataSetChanged();
                        }
                    }
                }
                LogUtils.d(TAG, "loadVipInfo OK:" + rs);
            }

            @Override
            public void onFailed(Response rs) {
                LogUtils.d(TAG, "loadVipInfo Failed:" + rs);
            }

            @Override
            public void onStop() {
                super.onStop();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void topicCheckedEvent(ShopOrderCheckedEvent event) {
        // Checked beans are appended; unchecked ones go through remove(Object), which takes out
        // the first element equal to the bean.
        if (event.bean.isChecked()) {
            selectedOrders.add(event.bean);
        } else {
            selectedOrders.remove(event.bean);
        }
        // The count is refreshed after every event, so checking two orders and then unchecking one
        // shows 完成(1).
        updateCompleteText();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
