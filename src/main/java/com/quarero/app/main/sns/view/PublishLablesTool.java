/*
 * Drives the tag section of a publish screen: a horizontal list of nearby places, a horizontal
 * list of hot topics, and buttons that open topic and shop pickers. The constructor wires both
 * lists and starts the hot-topic load. Picker results arrive through onActivityResult, which the
 * host activity must forward. Picked topics and shop orders accumulate in lables and
 * shopOrderBeans, and each addition or place click goes to the OnLablesEditedListner the host
 * sets.
 */
package com.quarero.app.main.sns.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.PublishShopSelectActivity;
import com.quarero.app.main.sns2.TopicsMoreActivity;
import com.quarero.app.main.sns2.adapter.LablesAdapter;
import com.quarero.app.main.sns2.adapter.PoiNearAdapter;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.ShopOrderBean;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.response.TopicListResponse;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;
import com.quarero.location.model.LocationEntity;

import java.util.ArrayList;

public class PublishLablesTool implements View.OnClickListener,LablesAdapter.DeletedListener, PoiNearAdapter.PoiClickListener {
    public BaseActivity activity;
    public RecyclerView nearRecyclerView;
    public PoiNearAdapter poiNearAdapter;
    public RecyclerView hotLablesRecyclerView;
    public LablesAdapter lablesAdapter;
    /**
     * Topics chosen so far, from the picker or the hot list; removed by name in onLableDeleted.
     */
    public ArrayList<TopicInfoBean> lables = new ArrayList<>();
    public ArrayList<ShopOrderBean> shopOrderBeans = new ArrayList<>();
    /**
     * List handed to poiNearAdapter; onPoiGet refills it in place so the adapter keeps seeing it.
     */
    public ArrayList<LocationEntity> poiEntitiesNear = new ArrayList<>();
    /**
     * The same list object is given to lablesAdapter, so the load fills the adapter's data
     * directly.
     */
    public ArrayList<TopicInfoBean> lablesHot = new ArrayList<>();
    private OnLablesEditedListner listener;

    public PublishLablesTool(BaseActivity mContext, View view) {
        activity = mContext;
        view.findViewById(R.id.moreTopic).setOnClickListener(this);
        view.findViewById(R.id.moreShop).setOnClickListener(this);
        lables.clear();
        nearRecyclerView = view.findViewById(R.id.addressNearGroup);
        poiNearAdapter = new PoiNearAdapter(mContext, poiEntitiesNear);
        poiNearAdapter.setOnPoiClickListener(this);
        LinearLayoutManager layoutManager_near = new LinearLayoutManager(mContext);
        layoutManager_near.setOrientation(LinearLayoutManager.HORIZONTAL);
        nearRecyclerView.setLayoutManager(layoutManager_near);
        nearRecyclerView.setAdapter(poiNearAdapter);
        hotLablesRecyclerView = view.findViewById(R.id.labelsHotRecyclerView);
        lablesAdapter = new LablesAdapter(mContext, null);
        lablesAdapter.setDatas(lablesHot);
        lablesAdapter.setDeletedListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotLablesRecyclerView.setLayoutManager(layoutManager);
        hotLablesRecyclerView.setAdapter(lablesAdapter);
        loadHotTopics();
    }

    private void loadHotTopics() {
        activity.showLoadingDialog();
        // Requests page 1 with a page size of 9999; the loading dialog shown above is hidden in
        // onStop.
        ApiManager.getInstance().topicList("01", 1, 9999, new ApiCallback<TopicListResponse>(activity) {
            @Override
            public void onSuccess(TopicListResponse rs) {
                // A null or empty response hides the hot list instead of showing an empty row.
                if (rs == null || rs.record == null || rs.record.isEmpty()) {
                    hotLablesRecyclerView.setVisibility(View.GONE);
                    return;
                }
                lablesHot.clear();
                lablesHot.addAll(rs.record);
                if (lablesHot.size()>0){
                    hotLablesRecyclerView.setVisibility(View.VISIBLE);
                    // Setting the adapter again makes the list rebind from the refilled lablesHot.
                    hotLablesRecyclerView.setAdapter(lablesAdapter);
                }else {
                    hotLablesRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(Response rs) {
                hotLablesRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onStop() {
                super.onStop();
                activity.hideLoadingDialog();
            }
        });
    }

    /**
     * The codes match those passed to startForResult in onClick, and both pickers return their
     * selection under keyData. Results are appended, so picking the same item twice stores it
     * twice, and the listener receives only the new batch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (300 == requestCode ) {
            if (Activity.RESULT_OK == resultCode) {
                ArrayList<TopicInfoBean> topics = data.getParcelableArrayListExtra("keyData");
                if (topics != null){
                    lables.addAll(topics);
                    if (listener != null){
                        listener.onLablesClicked(topics);
                    }
                }
            }
        }else if (350 == requestCode){
            if (Activity.RESULT_OK == resultCode) {
                ArrayList<ShopOrderBean> shopOrders = data.getParcelableArrayListExtra("keyData");
                if (shopOrders != null){
                    shopOrderBeans.addAll(shopOrders);
                    if (listener != null){
                        listener.onShopClicked(shopOrders);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreTopic){
            // The picker opens only when the login check returns true.
            if (UserManage.getInstance().isLoginCheckAndJump(activity)){
                TopicsMoreActivity.startForResult(activity, 300);
            }
        }else if (v.getId() == R.id.moreShop){
            if (UserManage.getInstance().isLoginCheckAndJump(activity)){
                PublishShopSelectActivity.startForResult(activity, 350);
            }
        }
    }

    @Override
    public void onLableAdded(TopicInfoBean topic) {
        lables.add(topic);
        if (listener != null){
            // A single hot topic is wrapped in a one-item list so the listener has one callback
            // for both sources.
            ArrayList<TopicInfoBean> topics = new ArrayList<>();
            topics.add(topic);
            listener.onLablesClicked(topics);
        }
    }

    /**
     * label must be non-null; only the first topic with that name is removed, and the listener is
     * not told.
     */
    public void onLableDeleted(String label) {
        for (TopicInfoBean bean : lables) {
            if (label.equals(bean.getTopicName())) {
                lables.remove(bean);
                // Stopping right after remove is required, since continuing the for-each over the
                // changed list would throw ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public void onPoiClick(LocationEntity poiEntity) {
        // Needs setOnLablesEditedListner to have been called before the first place is clicked.
        listener.onPoiClicked(poiEntity);
    }

    public void onPoiGet(ArrayList<LocationEntity> poiEntities) {
        // Replaces the contents rather than the list, because the adapter holds a reference to
        // poiEntitiesNear.
        poiEntitiesNear.clear();
        poiEntitiesNear.addAll(poiEntities);
        poiNearAdapter.notifyDataSetChanged();
    }

    public void onShopDeleted(String label) {
        for (ShopOrderBean bean : shopOrderBeans) {
            if (label.equals(bean.getGoodName())) {
                shopOrderBeans.remove(bean);
                break;
            }
        }
    }

    public void setOnLablesEditedListner(OnLablesEditedListner listener){
        this.listener = listener;
    }

    public interface OnLablesEditedListner{
        void onLablesClicked(ArrayList<TopicInfoBean> topics);
        void onShopClicked(ArrayList<ShopOrderBean> shopOrders);
        void onPoiClicked(LocationEntity locationEntity);
    }
}
