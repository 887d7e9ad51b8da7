/*
 * Shows the signed-in user's selected posts. At creation it places one grid fragment, built from
 * the current user id and the selected type, into the frame layout.
 */
package com.quarero.app.main.sns2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.quarero.app.main.sns2.fragment.GridForumSelectedFragment;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;

/**
 * 我的精选作品
 */
public class MyForumSelectedActivity extends BaseActivity {
    private final static String TAG = "MyForumSelectedActivity";

    public static void startActivity(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, MyForumSelectedActivity.class);
        mContext.startActivity(intent);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_my_selected_forums);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so on recreation a freshly
        // built fragment takes the place of the restored one.
        transaction.replace(R.id.frameLayout, GridForumSelectedFragment.newInstance(UserManage.getInstance().getUserId(), GridForumSelectedFragment.ForumFragmentType.userSelectedForum));
        transaction.commit();
    }
}
