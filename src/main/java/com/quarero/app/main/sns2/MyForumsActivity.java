/*
 * Shows the signed-in user's own posts under a header bound to that user's profile and VIP info.
 * The header tool subscribes to events at creation and unsubscribes in onDestroy. The post grid is
 * a fragment built for the current user id with the own-posts type.
 */
package com.quarero.app.main.sns2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.quarero.app.main.sns2.fragment.GridForumSelectedFragment;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.view.PersonTitleViewTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品列表
 */
public class MyForumsActivity extends BaseActivity {
    private final static String TAG = "MyForumsActivity";

    public PersonTitleViewTool personTitleViewTool;
    private final List<Forum1DataBean> forums = new ArrayList<>();

    public static void startActivity(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, MyForumsActivity.class);
        mContext.startActivity(intent);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_my_forums);

        // The header tool wraps the personTitleViewTool view and gets no listener.
        personTitleViewTool = new PersonTitleViewTool(mContext, findViewById(R.id.personTitleViewTool), null);
        personTitleViewTool.eventOn();
        // Bound once at creation from the stored user and VIP info; nothing here refreshes it
        // afterwards.
        personTitleViewTool.bindTitle(UserManage.getInstance().getUser(), UserManage.getInstance().getUserVipInfo());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, GridForumSelectedFragment.newInstance(UserManage.getInstance().getUserId(), GridForumSelectedFragment.ForumFragmentType.userForum));
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with eventOn in onCreate and runs after the base class has been destroyed.
        personTitleViewTool.eventOff();
    }
}
