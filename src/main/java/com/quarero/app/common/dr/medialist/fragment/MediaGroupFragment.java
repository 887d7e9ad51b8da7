/*
 * Shows one top-level media tab. Its sub-tabs come from MediaConfig for the tab index in the
 * arguments, with one MediaListFragment per sub-tab in a pager under a tab strip. A local receiver
 * for the enter-checking and exit-checking actions hides and shows the strip. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so each view has one receiver. The
 * pager's scroll state is tracked so that entering checking mode during a page scroll is
 * immediately undone.
 */
package com.quarero.app.common.dr.medialist.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarero.app.common.dr.R;
import com.quarero.carnet.m.main.lib.common.view.HViewPager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MediaGroupFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private int tabIndex;
    private MediaConfig config;
    private List<SubMediaTab> tabs;

    private HViewPager pager;
    private MediaPagerAdapter adapter;
    private BroadcastReceiver checkingReceiver;

    private View tabUnderline;
    private View tabLayout;
    private boolean singleTab = false;
    private boolean pageIdle = true;

    /**
     * The index goes into the arguments so that it survives recreation. onCreate reads "ARG_IDX",
     * so the fragment must be built through this factory.
     */
    public static MediaGroupFragment newInstance(int tabIndex) {
        MediaGroupFragment fragment = new MediaGroupFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_IDX", tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = MediaConfig.getInstance();
        tabIndex = getArguments().getInt("ARG_IDX");
        // Without a config the tab list is empty and the adapter reports zero pages.
        if (config != null) {
            tabs = config.getMediaTabs().getSubTabs(tabIndex);
        } else {
            tabs = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_group, container, false);
        pager = (HViewPager) view.findViewById(R.id.media_group_pager);
        pager.setScrollable(false);
        tabLayout = view.findViewById(R.id.media_group_tab_layout);
        tabUnderline = view.findViewById(R.id.media_group_tab_underline);

        adapter = new MediaPagerAdapter(getChildFragmentManager());
        // The offscreen limit equals the page count, so every sub-tab fragment is kept alive while
        // pages switch.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.media_group_tab);
        tabStrip.setViewPager(pager);
        // The scroll-state events that set pageIdle arrive through this listener.
        tabStrip.setOnPageChangeListener(this);

        // With exactly one sub-tab the strip stays hidden for good; onExitChecking does not show
        // it again.
        singleTab = tabs.size() == 1;
        if (singleTab) {
            hideTabs();
        }

        // Created for each new view and paired with the unregister in onDestroyView.
        checkingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING":
                        onEnterChecking();
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING":
                        onExitChecking();
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING");
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING");
        filter.setPriority(1);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(checkingReceiver, filter);

        return view;
    }

    /**
     * If a page scroll is under way, checking mode is left again through MediaUtils. Otherwise the
     * strip is hidden for as long as checking lasts.
     */
    private void onEnterChecking() {
        // 页面滑动中时直接退出checking
        if (!pageIdle) {
            MediaUtils.doExitChecking(getContext());
        } else {
            hideTabs();
        }
    }

    private void onExitChecking() {
        if (!singleTab) {
            showTabs();
        }
    }

    /**
     * Builds one MediaListFragment per sub-tab, with the sub-tab's name as the page title.
     */
    class MediaPagerAdapter extends FragmentPagerAdapter {

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            return MediaListFragment.newInstance(tabIndex, position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void hideTabs() {
        tabLayout.setVisibility(View.GONE);
        tabUnderline.setVisibility(View.GONE);
    }

    public void showTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        tabUnderline.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same receiver instance that onCreateView registered.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(checkingReceiver);
    }

    @Override
    public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
    }

    @Override
    public void onPageSelected(int pos) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // pageIdle is false while the pager is being dragged or is settling, and true only once it
        // is idle.
        this.pageIdle = state == ViewPager.SCROLL_STATE_IDLE;
    }
}
