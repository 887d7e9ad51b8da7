/*
 * Fetches the user's penalty detail messages with the stored user token and shows each one's date
 * and text in a list that has pull-to-refresh. The same load runs once when the view is built and
 * again on every pull. Each successful load replaces the data list and sets a new adapter. On
 * failure the error code goes to ApiErrorHandler and the existing rows stay. The scroll and click
 * callbacks do nothing; a long press only records the position.
 */
package com.quarero.carnet.m.main.module.message.violate;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.common.ui.base.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.library.api.ApiCallback;
import com.quarero.carnet.m.main.library.api.ApiMainManager;
import com.quarero.carnet.m.main.library.api.bean.Request;
import com.quarero.carnet.m.main.library.api.bean.Response;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter.CommonAdapter;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter.ViewHolder;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;

import java.util.ArrayList;
import java.util.List;

public class ActivityViolate extends BaseActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    ListView listView;
    View emptyView;
    /**
     * Written only by onItemLongClick and not read in this class.
     */
    int selectedPosition = 0;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Starts empty and is replaced as a whole, not appended to, by each successful load.
     */
    List<Response.PenaltyDetail> details = new ArrayList<>();


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_msg_violate);
        initTitleBar();
        setTopbarTitle(R.string.message_violate);

        showLeftButton();

        emptyView = findViewById(R.id.viewNodata);
        listView = (ListView) findViewById(R.id.lvViolate);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // While no adapter is set, or the adapter has no rows, the no-data view shows in place of
        // the list.
        listView.setEmptyView(emptyView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // A pull runs the same request as the initial load, so rows are rebuilt from scratch each
        // time.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //refresh data
                loadPenaltyDetails();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);
        // This must run after refreshLayout is assigned, because the request callbacks call
        // setRefreshing on it.
        initData();
    }

    private void initData() {
        loadPenaltyDetails();
    }

    private void loadPenaltyDetails() {
        Request.GetPenaltyDetails request = new Request.GetPenaltyDetails();
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getApplicationContext());
        // The request carries whatever string is stored under the USER_TOKEN key; there is no
        // login check here.
        request.userToken = preferenceHelper.getString(UserPrefKey.USER_TOKEN.toString());
        ApiMainManager.getInstance().getPenaltyDetails(request, new ApiCallback<Response.GetPenaltyDetails>() {

            @Override
            public void onStart() {
                super.onStart();
                // The spinner is turned on for every load, including the first one, which is not
                // started by a pull.
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(Response.GetPenaltyDetails result, boolean noTip) {
                details = result.details;
                // A new adapter is built around the returned list on every success instead of
                // updating the old one.
                CommonAdapter<Response.PenaltyDetail> mAdapter = new CommonAdapter<Response.PenaltyDetail>(getApplicationContext(),details,R.layout.list_item_msg_violate){

                    @Override
                    public void convert(ViewHolder helper, Response.PenaltyDetail item) {
                        helper.setText(R.id.tvMsgDate, item.date);
                        helper.setText(R.id.tvMsgContent, item.text);
                    }
                };
                listView.setAdapter(mAdapter);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(Response response) {
                refreshLayout.setRefreshing(false);
                // ApiErrorHandler takes the SNS Response type, so the result is copied into one,
                // and only returnErrCode is carried over.
                com.quarero.carnet.m.main.sns.dao.api.bean.Response res = new com.quarero.carnet.m.main.sns.dao.api.bean.Response();
                res.returnErrCode = response.returnErrCode;
                ApiErrorHandler.handle(ActivityViolate.this,res,null);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Returns false, so the long press is not consumed and normal long-click handling
        // continues.
        selectedPosition = position;
        return false;
    }
}
