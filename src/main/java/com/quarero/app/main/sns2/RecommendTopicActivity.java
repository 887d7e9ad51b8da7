/*
 * Shows recommended topics passed in as a Parcelable list and lets the user follow several at
 * once. The adapter keeps the selection; after each item click the Next button is enabled only
 * while at least one topic is selected. Next sends a follow request for the selected forum numbers
 * and, on success, hides the loading dialog, posts a TopicFollowedEvent and closes the screen.
 */
package com.quarero.app.main.sns2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.adapter.TopicLinearAdapter;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.TopicFollowedEvent;
import com.quarero.app.main.sns2.request.TopicFollowRequest;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecommendTopicActivity extends BaseActivity implements View.OnClickListener,
        TopicLinearAdapter.OnItemClickListener {

    private static final String TAG = "RecommendTopicActivity";

    private static final String EXTRA_DATAS = "keyDatas";

    /**
     * Replaced in onCreate by the list from the intent extra.
     */
    private List<TopicInfoBean> topics = new ArrayList<>();

    public RecyclerView recyclerView;
    public TopicLinearAdapter adapter;
    public View nextButton;

    public static void startActivity(Context mContext, ArrayList<TopicInfoBean> topics) {
        Intent intent = new Intent();
        intent.setClass(mContext, RecommendTopicActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_DATAS, topics);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clickNext) {
            final List<String> selectedTopicForumNos = adapter.getSelectedTopicForumNos();
            // With nothing selected a tap on Next sends no request.
            if (selectedTopicForumNos.size() > 0) {
                showLoadingDialog();
                // The request is kept final because its status is read again when the follow
                // succeeds.
                final TopicFollowRequest request = new TopicFollowRequest(true, selectedTopicForumNos);
                ApiManager.getInstance().topicFollow(request, new ApiCallback<Response>(mContext) {
                    @Override
                    public void onSuccess(Response rs) {
                        RecommendTopicActivity.this.hideLoadingDialog();
                        // Listeners receive the same forum numbers that were sent together with
                        // the request's status, so other screens can update their follow state.
                        EventBus.getDefault().post(new TopicFollowedEvent(selectedTopicForumNos, request.status));
                        RecommendTopicActivity.this.finish();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set so the adapter below is built from the passed-in topics.
        topics = getIntent().getParcelableArrayListExtra(EXTRA_DATAS);
        setContentView(R.layout.sns2_activity_recommend_topic);
        nextButton = findViewById(R.id.clickNext);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        findViewById(R.id.clickNext).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created with the same topics list the activity holds.
        this.adapter = new TopicLinearAdapter(mContext, topics, true);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(TopicInfoBean topicInfoBean) {
        List<String> selectedTopicForumNos = adapter.getSelectedTopicForumNos();
        // Recomputed after every item click, so Next is enabled exactly while the selection is
        // non-empty.
        nextButton.setEnabled(selectedTopicForumNos.size() > 0);
    }
}
