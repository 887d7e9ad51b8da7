/*
 * A phone screen with three tabs over a ViewPager of three fixed fragments. onCreate finds the
 * views and hands off to initViews. initViews builds the tab entries from parallel resource
 * arrays, makes tab taps move the pager and pager swipes move the tabs, and records one analytics
 * event per tap. Page enter and exit are logged in onResume and onPause. onDestroy removes the
 * page listener. A rotation gives the pager a new adapter over the same fragments.
 */
package com.quarero.app.vt.phone;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.quarero.carnet.m.main.lib.common.base.VtBaseActivity;
import com.quarero.lib.statistics.ActionEvent;
import com.quarero.lib.statistics.kit.DrActionKit;

import java.util.ArrayList;

/**
 * Three-tab phone screen; the tab strip and the ViewPager drive each other, so either a tap or a
 * swipe changes the page.
 */
public class MainPhoneActivity extends VtBaseActivity {

    private ImageView backButton;
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Filled in initViews with one entry per tab title. onCreate calls initViews once, so the list
     * holds exactly three entries.
     */
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Fragments, titles and both icon arrays are matched by index, and onTabSelect maps positions
     * 0 to 2 to analytics events; keep all four in the same order and length.
     */
    private Fragment[] fragments = new Fragment[]{new RecentCallFragment(), new ContactsFragment(), new CallSetFragment()};
    private int[] tabTitles = new int[]{R.string.recent_call, R.string.contacts, R.string.call_set};
    private int[] tabIcons = new int[]{R.drawable.recent, R.drawable.contacts, R.drawable.call_set};
    private int[] tabSelectedIcons = new int[]{R.drawable.recent_selected, R.drawable.contacts_selected, R.drawable.call_set_selected};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_activity_main);

        backButton = (ImageView) findViewById(R.id.ivBackMsg);
        tabLayout = (CommonTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // initViews uses the three views found above, so it must run after the findViewById calls.
        initViews();
    }

    private void initViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tabs are built in array order, so tab i is tied to page i of the pager.
        for (int i = 0; i < tabTitles.length; i++) {
            // TabEntity takes the selected icon before the unselected one.
            tabEntities.add(new TabEntity(tabTitles[i], tabSelectedIcons[i], tabIcons[i]));
        }
        // The tab strip reads titles and icons from these entries through the TabEntity getters.
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Moving the pager fires onPageSelected, which points the tab strip at the same
                // position.
                viewPager.setCurrentItem(position);
                // Only positions 0 to 2 record an event; any other position records nothing.
                switch (position) {
                    case 0:
                        DrActionKit.recordActionMonitorVt(ActionEvent.E_RECENT_CALL_BUTTON);
                        break;
                    case 1:
                        DrActionKit.recordActionMonitorVt(ActionEvent.E_CONTACT_BUTTON);
                        break;
                    case 2:
                        DrActionKit.recordActionMonitorVt(ActionEvent.E_DIAL_SETTING_BUTTON);
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The adapter gets the same fragment array, so getItem hands back these instances rather
        // than making new ones.
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        // The listener added here is the one removed again in onDestroy.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Only onPageSelected does any work; the two scroll callbacks are left empty on purpose.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab strip in step when the user swipes instead of tapping a tab.
            tabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Called only when the activity handles the configuration change itself; otherwise the
     * activity is recreated and onCreate runs again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both orientations attach a fresh adapter over the same fragment instances, so the
            // fragments are reused rather than recreated.
            viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enter and exit are recorded in onResume and onPause, so every visible interval of the
        // page is paired.
        DrActionKit.recordPageEnter(ActionEvent.P_PHONE_PAGE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DrActionKit.recordPageExit(ActionEvent.P_PHONE_PAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pager's reference to this activity's listener once the screen is destroyed.
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    /**
     * Non-static inner class, so getTabTitle can resolve the string resource through the
     * activity's getString.
     */
    private class TabEntity implements CustomTabEntity {
        private int titleRes;
        private int selectedIconRes;
        private int unselectedIconRes;

        public TabEntity(int titleRes, int selectedIconRes, int unselectedIconRes) {
            this.titleRes = titleRes;
            this.selectedIconRes = selectedIconRes;
            this.unselectedIconRes = unselectedIconRes;
        }

        @Override
        public String getTabTitle() {
            // Resolved on each call rather than cached, so the title follows the activity's
            // current resources.
            return getString(titleRes);
        }

        @Override
        public int getTabSelectedIcon() {
            return selectedIconRes;
        }

        @Override
        public int getTabUnselectedIcon() {
            return unselectedIconRes;
        }
    }

    /**
     * Keeps a reference to the array it is given, not a copy, so it reads the activity's fragments
     * array directly.
     */
    private class FragmentTabAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments;

        public FragmentTabAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so the index stays inside the
            // array.
            return fragments[position];
        }

        @Override
        public int getCount() {
            // A null array yields an empty pager instead of a NullPointerException.
            return fragments != null ? fragments.length : 0;
        }
    }
}
