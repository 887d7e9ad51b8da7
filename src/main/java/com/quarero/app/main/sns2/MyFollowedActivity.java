/*
 * Shows two tabs, followed authors and the current user's topics, each backed by one fragment
 * created in onCreate. The pager adapter reads pages from the fragments array and tab labels from
 * the titles array, so the two arrays line up by index. Pages are never destroyed, so switching
 * tabs keeps each fragment's state.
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
import com.quarero.app.main.sns2.fragment.FollowedUserFragment;
import com.quarero.app.main.sns2.fragment.TopicSelectedFragment;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;

import org.jetbrains.annotations.NotNull;

public class MyFollowedActivity extends BaseActivity implements InteractViewListener {
    private final static String TAG = "MyFollowedActivity";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab labels by page index. It needs at least as many entries as fragments, because
     * getPageTitle indexes it with positions up to fragments.length - 1.
     */
    private String[] titles = {"作者", "话题"};
    private Fragment[] fragments;

    /**
     * Static accessors that hand out the arrays themselves, given an activity reference.
     */
    public static Fragment[] getFragments(MyFollowedActivity activity) {
        return activity.fragments;
    }

    public static String[] getTitles(MyFollowedActivity activity) {
        return activity.titles;
    }

    public static void startActivity(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, MyFollowedActivity.class);
        mContext.startActivity(intent);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void interactHideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void interactShowLoading() {
        showLoadingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_my_followed);

        fragments = new Fragment[]{
                FollowedUserFragment.newInstance(),
                TopicSelectedFragment.newInstance(UserManage.getInstance().getUserId())
        };

        // These ids come from another module's R class, so the layout must contain views with
        // those ids.
        tabLayout = findViewById(com.quarero.app.dr.ark.R.id.tabLayout);
        viewPager = findViewById(com.quarero.app.dr.ark.R.id.viewPager);
        viewPager.setAdapter(new FollowedPagerAdapter(getSupportFragmentManager()));
        // A limit of 10 is above the two pages, so both stay loaded.
        viewPager.setOffscreenPageLimit(10);
        tabLayout.setupWithViewPager(viewPager);
    }

    public class FollowedPagerAdapter extends FragmentPagerAdapter {

        public FollowedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count comes from fragments, so that array has to be built before the
            // adapter is set.
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Left empty instead of calling super, so the pager never removes a page's fragment.
         */
        @Override
        public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
            // 不销毁页面
        }
    }
}
