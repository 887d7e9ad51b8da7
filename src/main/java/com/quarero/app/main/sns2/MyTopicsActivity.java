/*
 * Shows the signed-in user's topics. At creation it places one topic fragment, built from the
 * current user id, into the frame layout.
 */
package com.quarero.app.main.sns2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.quarero.app.main.sns2.fragment.TopicSelectedFragment;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;

/**
 * 我的话题
 */
public class MyTopicsActivity extends BaseActivity {
    private final static String TAG = "RecommendTopicActivity";

    public static void startActivity(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, MyTopicsActivity.class);
        mContext.startActivity(intent);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_my_topics);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so recreation builds a new
        // fragment instead of keeping the restored one.
        transaction.replace(R.id.frameLayout, TopicSelectedFragment.newInstance(UserManage.getInstance().getUserId()));
        transaction.commit();
    }
}
