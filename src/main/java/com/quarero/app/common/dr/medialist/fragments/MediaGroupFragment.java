/*
 * Shows the sub-tabs of one media group as pages of a pager, with one MediaListFragment per
 * SubMediaTab of the index passed in ARG_IDX. Use newInstance to create it: onCreate reads that
 * index and the sub-tab list from MediaConfig before onCreateView builds the adapter that counts
 * them. The fragment also listens for local enter- and exit-checking broadcasts. On enter it hides
 * the tab strip, or asks MediaUtils to exit checking if the pager is still scrolling. On exit it
 * shows the strip again, unless there is only one sub-tab.
 */
package com.quarero.app.common.dr.medialist.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.quarero.app.common.dr.R;
import com.quarero.carnet.m.main.lib.common.view.HViewPager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MediaGroupFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private static final String sourceFileName = "MediaGroupFragment.java";
    private MediaGroupPagerAdapter adapter;
    private MediaConfig config;
    private View tabLayout;
    private View tabUnderline;
    private int mediaIndex;
    private HViewPager pager;
    private List<SubMediaTab> subTabs;
    /**
     * True when there is exactly one sub-tab; the strip then stays hidden even after checking
     * ends.
     */
    private boolean subTabsHidden = false;
    private BroadcastReceiver checkingReceiver;
    /**
     * Starts true and is updated from the tab strip's scroll-state callbacks.
     */
    private boolean scrollIdle = true;
    public static final String ARG_IDX = "ARG_IDX";


    public class MediaGroupPagerAdapter extends FragmentPagerAdapter {
        public MediaGroupPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public int getCount() {
            return MediaGroupFragment.this.subTabs.size();
        }

        public Fragment getItem(int position) {
            // Each page is identified by the group index and its position. FragmentPagerAdapter
            // calls this only when no fragment for that position exists yet.
            return MediaListFragment.newInstance(MediaGroupFragment.this.mediaIndex, position);
        }

        public CharSequence getPageTitle(int position) {
            return MediaGroupFragment.this.subTabs.get(position).name;
        }
    }

    private void enterChecking() {
        // Entering checking while a page is being dragged or settling is refused through
        // MediaUtils.doExitChecking rather than hiding the tabs.
        if (!scrollIdle) {
            MediaUtils.doExitChecking(getContext());
        } else {
            hideSubTabs();
        }
    }

    private void exitChecking() {
        if (!subTabsHidden) {
            showSubTabs();
        }
    }

    public static MediaGroupFragment newInstance(int mediaIndex) {
        MediaGroupFragment mediaGroupFragment = new MediaGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_IDX, mediaIndex);
        mediaGroupFragment.setArguments(bundle);
        return mediaGroupFragment;
    }

    public void hideSubTabs() {
        tabLayout.setVisibility(View.GONE);
        tabUnderline.setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        config = MediaConfig.getInstance();
        // Arguments must have been set, as newInstance does; otherwise getArguments() is null and
        // this line throws.
        mediaIndex = getArguments().getInt(ARG_IDX);
        MediaConfig mediaConfig = config;
        if (mediaConfig != null) {
            // Without a config the list is empty, so the adapter has zero pages.
            subTabs = mediaConfig.getMediaTabs().getSubTabs(mediaIndex);
        } else {
            subTabs = new ArrayList<>();
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_media_group, viewGroup, false);
        pager = (HViewPager) rootView.findViewById(R.id.media_group_pager);
        pager.setScrollable(false);
        tabLayout = rootView.findViewById(R.id.media_group_tab_layout);
        tabUnderline = rootView.findViewById(R.id.media_group_tab_underline);
        adapter = new MediaGroupPagerAdapter(getChildFragmentManager());
        // Passing the page count keeps every sub-tab's fragment alive; for example, three sub-tabs
        // give a limit of 3.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.media_group_tab);
        pagerSlidingTabStrip.setViewPager(pager);
        pagerSlidingTabStrip.setOnPageChangeListener(this);
        boolean singleSubTab = false;
        // For example, one sub-tab hides the strip for good, while two or more keep it visible
        // outside checking.
        if (subTabs.size() == 1) {
            singleSubTab = true;
        }
        subTabsHidden = singleSubTab;
        if (singleSubTab) {
            hideSubTabs();
        }
        checkingReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING")) {
                    MediaGroupFragment.this.exitChecking();
                } else if (action.equals("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING")) {
                    MediaGroupFragment.this.enterChecking();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING");
        intentFilter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING");
        intentFilter.setPriority(1);
        // Registered here and unregistered in onDestroyView, so the receiver only runs while the
        // views it hides and shows exist.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(checkingReceiver, intentFilter);
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(checkingReceiver);
    }

    public void onPageScrollStateChanged(int state) {
        // scrollIdle is false while dragging or settling.
        scrollIdle = state == ViewPager.SCROLL_STATE_IDLE;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void showSubTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        tabUnderline.setVisibility(View.VISIBLE);
    }
}
