/*
 * Shows the topics of one category in a vertical list and keeps their follow and checked flags in
 * step with events posted by other screens. The category arrives as a parcelable argument.
 * onCreateView reads it, builds the adapter over the fragment's own topics list and registers for
 * EventBus. onResume then loads the topics: the user's followed topics when the category number is
 * "00", and the category's topics otherwise. Follow clicks send a request, invert the flag on
 * failure and post a TopicFollowedEvent on success, and the two event handlers update the matching
 * entry in the shared list.
 */
package com.quarero.app.main.sns2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.MyTopicsActivity;
import com.quarero.app.main.sns2.TopicDetailActivity;
import com.quarero.app.main.sns2.TopicsMoreActivity;
import com.quarero.app.main.sns2.adapter.TopicCategoryAdapter;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.TopicCheckedEvent;
import com.quarero.app.main.sns2.event.TopicFollowedEvent;
import com.quarero.app.main.sns2.request.TopicFollowRequest;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicCategoryBean;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.response.TopicListResponse;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicCategoryFragment extends TopicCategoryBaseFragment implements TopicCategoryAdapter.OnItemClickListener {
    /**
     * Bundle key under which newInstance stores the category and onCreateView reads it back.
     */
    private static final String KEY_CATEGORY = "keyCategory";
    private RecyclerView recyclerView;
    private TopicCategoryAdapter adapter;
    /**
     * Set from the arguments in onCreateView and read by loadRecommendTopics, so it must be set
     * before any load runs.
     */
    private TopicCategoryBean category;
    private final int mode = 1;
    /**
     * The adapter is given this same list instance, so loads clear and refill it in place and then
     * notify; assigning a new list here would leave the adapter on the old one.
     */
    private List<TopicInfoBean> topics = new ArrayList<>();

    public TopicCategoryFragment() {

    }

    /**
     * The category travels in the arguments bundle, which Android restores when it re-creates the
     * fragment, rather than in a constructor parameter.
     */
    public static TopicCategoryFragment newInstance(TopicCategoryBean categoryBean) {
        TopicCategoryFragment fragment = new TopicCategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CATEGORY, categoryBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void applySkin() {
        // adapter stays null until onCreateView runs, so a skin change before then does nothing
        // here.
        if (adapter != null) adapter.applySkin();
    }

    @Override
    public void onClick(View v) {
        // Only the myTopicsAll view is handled; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.myTopicsAll:
                MyTopicsActivity.startActivity(mContext);
                break;
        }
    }

    @Override
    public void loadRecommendTopics() {
        // Number "00" is the followed-topics category that TopicFollowedNotFragment puts first in
        // its list, so this branch loads the current user's followed topics instead of one
        // category's topics.
        if (category.no.equals("00")) {
            // Page 1 with a page size of 9999 fetches the whole list in one request, so this list
            // has no paging.
            ApiManager.getInstance().myTopicList(UserManage.getInstance().getUserId(), 1, 9999, new ApiCallback<TopicListResponse>(mContext) {
                @Override
                public void onSuccess(TopicListResponse rs) {
                    // An empty record list clears the previous topics from the screen.
                    if (rs != null) {
                        topics.clear();
                        topics.addAll(rs.record);
                        // Topics whose number is a key in the static TopicsMoreActivity.datas map
                        // are marked checked, so checked selections held there survive a reload.
                        for(TopicInfoBean topic : topics){
                            if(TopicsMoreActivity.datas.containsKey(topic.getNo())){
                                topic.setChecked(true);
                            }
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    // Logged whether or not rs was null.
                    LogUtils.d(TopicCategoryFragment.this.TAG, "loadVipInfo OK:" + rs);
                }

                @Override
                public void onFailed(Response rs) {
                    LogUtils.d(TopicCategoryFragment.this.TAG, "loadVipInfo Failed:" + rs);
                }
            });
        } else {
            // Same fill, mark and notify steps as the followed branch, but for this category's
            // number.
            ApiManager.getInstance().topicList(category.no, 1, 9999, new ApiCallback<TopicListResponse>(mContext) {
                @Override
                public void onSuccess(TopicListResponse rs) {
                    if (rs != null) {
                        topics.clear();
                        topics.addAll(rs.record);

                        for(TopicInfoBean topic : topics){
                            if(TopicsMoreActivity.datas.containsKey(topic.getNo())){
                                topic.setChecked(true);
                            }
                        }

                        if (adapter != null) adapter.notifyDataSetChanged();

                    }
                    LogUtils.d(TopicCategoryFragment.this.TAG, "loadVipInfo OK:" + rs);
                }

                @Override
                public void onFailed(Response rs) {
                    LogUtils.d(TopicCategoryFragment.this.TAG, "loadVipInfo Failed:" + rs);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads; any other result leaves the list as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadRecommendTopics();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Precondition: the fragment was built through newInstance, so the arguments hold the
        // category.
        category = getArguments().getParcelable(KEY_CATEGORY);
        View view = inflater.inflate(R.layout.sns2_fragment_topic_category, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicCategoryAdapter(mContext, topics, category.checkedAble);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a user drag is reported to notifyListMoved; settling and idle
                // states are ignored.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    notifyListMoved(recyclerView);
                }
            }
        });
        adapter.setOnItemClickListener(this);
        // Registered here and unregistered in onDestroyView, so the two event handlers run only
        // while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(TopicInfoBean topic) {
        TopicDetailActivity.startActivity(mContext, topic.getNo());
    }

    @Override
    public void onItemClickFollow(TopicInfoBean topic) {
        LogUtil.E("onItemClickFollow  " + topic.getTopicName() + "  " + topic.isFollowStatus());
        // When isLoginCheckAndJump returns false no request is sent, and the else branch clears
        // the adapter's followRequesting flag so it does not stay set.
        if (UserManage.getInstance().isLoginCheckAndJump(mContext)) {
            showLoading();
            List<String> nos = new ArrayList<>();
            nos.add(topic.getNo());
            // The request carries the topic's current follow flag and a one-element list holding
            // its number.
            TopicFollowRequest request = new TopicFollowRequest(topic.isFollowStatus(), nos);
            ApiManager.getInstance().topicFollow(request, new ApiCallback<Response>(mContext) {
                @Override
                public void onSuccess(Response rs) {
                    // The event carries request.status rather than a fresh read of the topic; it
                    // also reaches this fragment's own onMessageEvent, since the fragment is
                    // registered.
                    EventBus.getDefault().post(new TopicFollowedEvent(topic, request.status));
                    LogUtil.E("onItemClickFollow  success " + topic.getTopicName());
                }

                @Override
                public void onFailed(Response rs) {
                    super.onFailed(rs);
                    // On failure the topic's follow flag is inverted.
                    topic.setFollowStatus(!topic.isFollowStatus());
                    LogUtil.E("onItemClickFollow  fail " + topic.getTopicName());
                }

                @Override
                public void onStop() {
                    // Redraws the list so the follow button shows the current flag, clears
                    // followRequesting and hides the loading indicator shown before the request.
                    super.onStop();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        adapter.followRequesting = false;
                    }
                    TopicCategoryFragment.this.hideLoading();
                }
            });
        } else {
            adapter.followRequesting = false;
        }
    }

    /**
     * For each number in the event, a linear search finds the first topic with that number, and
     * its flag is set only if it differs, with one notify per changed topic. Example: nos
     * ["a","b"] with followed true, where "a" is already followed and "b" is not, changes only "b"
     * and notifies once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TopicFollowedEvent event) {
        for (String no : event.nos) {
            TopicInfoBean bean = null;
            for (TopicInfoBean candidate : topics) {
                if (candidate.getNo().equals(no)) {
                    bean = candidate;
                    break;
                }
            }
            if (bean != null && bean.isFollowStatus() != event.followed) {
                bean.setFollowStatus(event.followed);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is fetched again after returning from another
        // screen.
        loadRecommendTopics();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void topicCheckedEvent(TopicCheckedEvent event) {
        TopicInfoBean matched = null;
        for (TopicInfoBean bean : topics) {
            if (bean.getNo().equals(event.bean.getNo())) {
                matched = bean;
                break;
            }
        }
        if (matched != null && matched.isChecked() != event.bean.isChecked()) {
            matched.setChecked(event.bean.isChecked());
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
