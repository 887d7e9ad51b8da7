/*
 * Shows another user's profile page, with a header filled from a user-info request and two
 * swipeable tabs of that user's forum posts. startActivity puts the user id in the launch intent,
 * and onCreate reads it back, builds the header tool and both tab fragments for that id, wires the
 * tabs to the pager and then fires the info request. The header tool is given this activity as its
 * InteractViewListener so it can show and hide the base activity's loading dialog. Its event
 * hookup is switched on in onCreate and off in onDestroy.
 */
package com.quarero.app.main.sns2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManagerMG;
import com.quarero.app.main.sns2.fragment.GridForumSelectedFragment;
import com.quarero.app.main.sns2.response.ManInfoResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.view.PersonTitleViewTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import org.jetbrains.annotations.NotNull;

public class OtherManPersonalCenterActivity extends BaseActivity implements InteractViewListener {
    private static final String TAG = "RecommendTopicActivity";
    private static final String KEY_DATA = "keyData";

    public PersonTitleViewTool titleView;
    private Fragment[] fragments;
    private String[] titles = {"作品", "喜欢"};
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private long userId;

    private void loadUserInfo() {
        // The result is stamped with the requested userId before binding, so the header binds the
        // id this page was opened for, whatever id the response carries.
        ApiManagerMG.getInstance().otherManInfo(userId, new ApiCallback<ManInfoResponse>(mContext) {
            @Override
            public void onSuccess(ManInfoResponse rs) {
                rs.setUserId(userId);
                titleView.bindTitle(rs);
            }

            @Override
            public void onFailed(Response rs) {
                // On failure only a toast appears, and nothing binds the header.
                ToastUtil.showToast(OtherManPersonalCenterActivity.this.mContext, "个人信息请求失败");
            }
        });
    }

    /**
     * tab适配器
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position indexes both fragments and titles, so the two arrays must keep the same
            // order and titles must be at least as long as fragments.
            return fragments[position];
        }

        @Override
        public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
            //不销毁任何obj
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public static void startActivity(Context mContext, long userId) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, OtherManPersonalCenterActivity.class);
        mIntent.putExtra(KEY_DATA, userId);
        mContext.startActivity(mIntent);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_other_man_personal_center);
        // A missing extra yields 0, which is then passed unchanged to both fragments and the info
        // request.
        userId = getIntent().getLongExtra(KEY_DATA, 0);
        titleView = new PersonTitleViewTool(mContext, findViewById(R.id.personTitleViewTool), this);
        titleView.eventOn();
        // Element order must match titles: userForum sits under the first tab and
        // userSelectedForum under the second.
        fragments = new Fragment[]{
                GridForumSelectedFragment.newInstance(userId, GridForumSelectedFragment.ForumFragmentType.userForum),
                GridForumSelectedFragment.newInstance(userId, GridForumSelectedFragment.ForumFragmentType.userSelectedForum)
        };
        tabLayout = findViewById(com.quarero.app.dr.ark.R.id.tabLayout);
        viewPager = findViewById(com.quarero.app.dr.ark.R.id.viewPager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 10 keeps both fragments created and in range at once.
        viewPager.setOffscreenPageLimit(10);
        // Must follow setAdapter, because setupWithViewPager builds its tabs from the adapter's
        // page titles.
        tabLayout.setupWithViewPager(viewPager);
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the eventOn call in onCreate.
        titleView.eventOff();
    }

    @Override
    public void interactShowLoading() {
        showLoadingDialog();
    }

    @Override
    public void interactHideLoading() {
        hideLoadingDialog();
    }
}
