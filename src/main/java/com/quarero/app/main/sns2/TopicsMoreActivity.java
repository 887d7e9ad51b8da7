/*
 * Shows a topic list in a fragment and, when opened for a result, lets the user pick topics and
 * send them back. startForResult sets the selection flag, and onCreate uses it to show or hide the
 * complete button and passes it to the fragment. Topic check events from the default EventBus add
 * or remove entries in the static map, keyed by topic number. clickComplete copies the map's
 * values into the result Intent and finishes.
 */
package com.quarero.app.main.sns2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quarero.app.main.sns2.event.TopicCheckedEvent;
import com.quarero.app.main.sns2.fragment.TopicFollowedNotFragment;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更多话题列表
 */
public class TopicsMoreActivity extends BaseActivity {
    private static final String TAG = "RecommendTopicActivity";
    /**
     * The same key carries the boolean selection flag into the activity and the selected topic
     * list back out in the result Intent.
     */
    public static final String keyCheckAble = "keyData";
    public TextView completeButton;

    /**
     * This map is static, so every instance shares the selection, and onCreate clears it, so
     * opening another copy wipes the picks made so far.
     */
    public static HashMap<String, TopicInfoBean> datas = new HashMap<>();
    private boolean checkAble;

    private void updateCompleteCount() {
        // With two checked topics, the label reads 完成(2).
        completeButton.setText("完成(" + datas.size() + ")");
    }

    public static void start(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, TopicsMoreActivity.class);
        mContext.startActivity(intent);
    }

    public static void startForResult(Activity mContext, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(mContext, TopicsMoreActivity.class);
        // Only this entry point turns selection on; start leaves the extra unset, so
        // getBooleanExtra falls back to false.
        intent.putExtra(keyCheckAble, true);
        mContext.startActivityForResult(intent, requestCode);
    }

    public void clickBack(View b) {
        finish();
    }

    public void clickComplete(View b) {
        ArrayList<TopicInfoBean> selected = new ArrayList<>();
        // The list follows HashMap iteration order, not the order the topics were checked in.
        selected.addAll(datas.values());
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(keyCheckAble, selected);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_topics_more);

        checkAble = getIntent().getBooleanExtra(keyCheckAble, false);
        completeButton = findViewById(R.id.complete);
        completeButton.setOnClickListener(this::clickComplete);

        if (checkAble) {
            completeButton.setVisibility(View.VISIBLE);
        } else {
            completeButton.setVisibility(View.GONE);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frameLayout, TopicFollowedNotFragment.newInstance(checkAble));
        transaction.commit();
        // Emptying the map and resetting the label to 完成(0) before registering makes counting
        // start from an empty selection.
        datas.clear();
        updateCompleteCount();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from reaching an activity that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void topicCheckedEvent(TopicCheckedEvent event) {
        // A checked topic is stored under its number, so checking it again replaces the entry
        // instead of adding a duplicate; removing an absent number changes nothing.
        if (event.bean.isChecked()) {
            datas.put(event.bean.getNo(), event.bean);
        } else {
            datas.remove(event.bean.getNo());
        }
        updateCompleteCount();
    }

}
