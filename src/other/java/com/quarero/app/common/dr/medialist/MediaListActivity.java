/*
 * Hosts a tabbed media list, in local or recorder mode as chosen by the launching intent, with one
 * fragment per tab. Tabs and the list fragments coordinate through local broadcasts: the checking
 * receiver switches selection mode on and off, and notifyGroupChanged publishes which tab is
 * visible. onCreate registers three receivers and onDestroy unregisters them. Back presses are
 * resolved in order: the video trace panel first, then checking mode, then leaving; recorder mode
 * tells the device before closing.
 */
package com.quarero.app.common.dr.medialist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.fragment.GlideHelper;
import com.quarero.app.common.dr.medialist.fragment.MediaGroupFragment;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.view.HViewPager;
import com.quarero.lib.dr.res.medialist.config.HotStatus;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.views.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

/**
 * 本地相册/记录仪相册的媒体列表；
 */
public class MediaListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Taken from the shared instance in onCreate; when it is null the activity finishes before any
     * view or receiver is set up.
     */
    private MediaConfig mediaConfig;
    public PausedByHomeKit pausedByHomeKit;
    private HViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;

    private View videoTracePanel;
    private TextView selectAllButton;
    private View checkingPanel;
    private TextView titleText;
    private View bottomPanel;
    private View tabUnderline;
    private View titleBar;
    /**
     * True only between enterChecking and exitChecking; onBackPressed uses it to leave selection
     * rather than the screen.
     */
    private boolean checking = false;
    /**
     * Kept current by onPageScrollStateChanged; enterChecking refuses to start selection while the
     * pager is moving.
     */
    private boolean pageIdle = true;
    private BroadcastReceiver checkingReceiver;
    private BroadcastReceiver pauseByHomeReceiver;
    private BroadcastReceiver drStateReceiver;
    private VideoTraceListener videoTraceListener;

    /**
     * Receives the id of the trace option view the user tapped.
     */
    public static interface VideoTraceListener {
        void onTraceSelected(int traceResId);
    }

    /**
     * A layout that has never been set counts as grid.
     */
    public boolean isGridLayout() {
        return getSharedPreferences("layout", Context.MODE_PRIVATE).getBoolean("grid", true);
    }

    public void toggleLayout() {
        SharedPreferences preferences = getSharedPreferences("layout", Context.MODE_PRIVATE);
        boolean next = !preferences.getBoolean("grid", true);
        // The flag is flipped and saved before the synchronous broadcast, so receivers calling
        // isGridLayout during delivery read the new value.
        preferences.edit().putBoolean("grid", next).apply();
        MobclickAgent.onEvent(this, next ? "gridding_list" : "list_list");
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("com.quarero.app.common.dr.medialist.ACTION_SWITCH_LAYOUT"));
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Initialised in the adapter's constructor, so the adapter must be built only after
         * mediaConfig is assigned in onCreate.
         */
        private MediaTabs mediaTabs = mediaConfig.getMediaTabs();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mediaTabs.getTab(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment for the position; FragmentPagerAdapter asks for one only when none
            // exists yet for that position.
            return MediaGroupFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mediaTabs.getSize();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mediaConfig = MediaConfig.getInstance();
        if(null == mediaConfig) {
            finish();
            return;
        }

        // A missing extra means local mode.
        mediaConfig.updateConfig(intent.getBooleanExtra("local_mode", true));
        // 0 opens the video tab and 1 the photo tab; any other value leaves the pager on its
        // default page and sends no group notice.
        int gotoPage = intent.getIntExtra("goto_page", 0);

        clearTmpOnce();

        pausedByHomeKit = PausedByHomeKit.create(this);
        setContentView(R.layout.activity_media_list);

        videoTracePanel = findViewById(R.id.video_trace_panel);
        videoTracePanel.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.media_tab_title_text);
        titleText.setText(mediaConfig.localListMode ? "本地相册" : "记录仪相册");

        viewPager = (HViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Every tab stays within the offscreen limit, so no tab fragment is torn down while
        // swiping.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.media_top_tab);
        tabUnderline = findViewById(R.id.media_top_tab_underline);
        titleBar = findViewById(R.id.media_tab_title_layout);
        bottomPanel = findViewById(R.id.media_list_bottom);
        selectAllButton = (TextView) findViewById(R.id.media_tab_checking_all);
        checkingPanel = findViewById(R.id.media_tab_checking_layout);

        selectAllButton.setVisibility(View.GONE);
        checkingPanel.setVisibility(View.GONE);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);

        checkingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    // Each action maps onto a title, label or visibility change; ALL_CANCEL and
                    // EXIT set the select-all label to the same resource, and ALL_DONE sets
                    // another.
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING":
                        enterChecking();
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM":
                        String msg = intent.getStringExtra("msg");
                        titleText.setText(msg);
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING":
                        titleText.setText(mediaConfig.localListMode ? "本地相册" : "记录仪相册");
                        selectAllButton.setText(1124663396);
                        exitChecking();
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE":
                        selectAllButton.setText(1124663397);
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL":
                        selectAllButton.setText(1124663396);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING");
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING");
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM");
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE");
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL");
        filter.setPriority(0);
        LocalBroadcastManager.getInstance(this).registerReceiver(checkingReceiver, filter);

        switch (gotoPage) {
            case 0:
                int videoTabIdx = mediaConfig.getVideoTabIdx();
                viewPager.setCurrentItem(videoTabIdx);
                notifyGroupChanged(videoTabIdx);
                break;
            case 1:
                int photoTabIdx = mediaConfig.getPhotoTabIdx();
                viewPager.setCurrentItem(mediaConfig.getPhotoTabIdx());
                notifyGroupChanged(photoTabIdx);
                break;
        }
        // Both receivers are registered only after setup succeeds; the early finish above skips
        // them, and onDestroy's null checks cover that path.
        registerDrStateReceiver();
        registerPauseReceiver();

        GlideHelper.setThreadCount(DrHelper.get().getMediaListThread());
    }

    private void registerDrStateReceiver() {
        // The null check stops a second registration; unregistering resets the field so the
        // receiver can be registered again.
        if(null == drStateReceiver) {
            drStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any state change that finds the connection closing or closed ends the
                    // screen.
                    if(DrHelper.get().isDisconnecting() || DrHelper.get().isDisconnected()) {
                        finish();
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.quarero.lib.dr.res.utils.DrHelper.STATE_CHANGED");
            LocalBroadcastManager.getInstance(this).registerReceiver(drStateReceiver, filter);
        }
    }

    private void unregisterDrStateReceiver() {
        if(null != drStateReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(drStateReceiver);
            drStateReceiver = null;
        }
    }

    private void registerPauseReceiver() {
        if(null == pauseByHomeReceiver) {
            pauseByHomeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(DrHelper.get().pauseToPlayActivity()) {
                        // The pending home event is cleared before finishing, and isFinishing
                        // prevents a second finish call.
                        pausedByHomeKit.setNextHomeEvent(false);
                        if(!isFinishing()) {
                            finish();
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(pauseByHomeReceiver, new IntentFilter("com.quarero.lib.dr.res.utils.ACTION_PAUSE_BY_HOME"));
        }
    }

    private void unregisterPauseReceiver() {
        if(null != pauseByHomeReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pauseByHomeReceiver);
            pauseByHomeReceiver = null;
        }
    }

    private void clearTmpOnce() {
        // Temp files are removed only while the keep-cache flag is false; the flag is set first,
        // so later launches skip the cleanup while it stays true.
        if(!HotStatus.isKeepCache()) {
            HotStatus.setKeepCache(true);
            cleanTmpFiles();
        }
    }

    private void cleanTmpFiles() {
        MediaUtils.cleanTmps(mediaConfig.getVideoPath());
        MediaUtils.cleanTmps(mediaConfig.getPhotoPath());
    }

    private void enterChecking() {
        // With the pager mid-swipe, doExitChecking is called instead of changing the layout.
        if(!pageIdle) {
            MediaUtils.doExitChecking(this);
        } else {
            checking = true;
            viewPager.setScrollable(false);
            tabStrip.setVisibility(View.GONE);
            tabUnderline.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            // 仅本地模式或设备支持多选时显示全选
            if(mediaConfig.localListMode || DrHelper.get().enableMultiSelect()) {
                selectAllButton.setVisibility(View.VISIBLE);
            }
            bottomPanel.setVisibility(View.GONE);
            checkingPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes every visibility change enterChecking made and re-enables swiping.
     */
    private void exitChecking() {
        viewPager.setScrollable(true);
        tabStrip.setVisibility(View.VISIBLE);
        tabUnderline.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        checkingPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.VISIBLE);
        checking = false;
    }

    public void clickChecking(View view) {
        // The layout is not changed here; it changes only in enterChecking, which runs when the
        // checking receiver gets ACTION_ENTER_CHECKING.
        MediaUtils.doEnterChecking(this);
        MobclickAgent.onEvent(this, "click_select");
    }

    public void clickCheckingAll(View view) {
        // Sent asynchronously; the label changes only when ALL_DONE or ALL_CANCEL comes back.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL"));
    }

    public void clickCheckingCancel(View view) {
        // Cancel takes the back path, so the trace panel and checking state are resolved in the
        // same order.
        onBackPressed();
        MobclickAgent.onEvent(this, "click_cancel_select");
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The trace panel is closed first, then selection mode is left, and only then is the
        // screen left.
        if(isVideoTraceShowing()) {
            hideVideoTrace();
        } else if(checking) {
            MediaUtils.doExitChecking(this);
        } else {
            if(mediaConfig.localListMode) {
                exitActivity();
            } else {
                // In recorder mode the loading dialog stays up until the device command's callback
                // runs, and only then does the screen close.
                showLoadingDialog();
                DrHelper.get().notifyDVRAppExitPlayList(new DrHelper.CommandCallback() {
                    @Override
                    public void done() {
                        Log.d("MediaListActivity", "notifyDVRAppExitPlayList done");
                        hideLoadingDialog();
                        exitActivity();
                    }
                });
            }
        }
    }

    private void exitActivity() {
        // The pending home event is cleared before finishing.
        if(pausedByHomeKit != null) {
            pausedByHomeKit.setNextHomeEvent(false);
        }
        finish();
    }

    @Override
    public void finish() {
        // Every finish path, including those from receivers, shuts down the image loader's
        // executor first.
        GlideHelper.shutdownExecutor();
        super.finish();
    }

    public void clickVideoTrace(View view) {
        // The panel is hidden before the listener runs, so a listener that opens it again is not
        // undone.
        hideVideoTrace();
        if(null != videoTraceListener) {
            videoTraceListener.onTraceSelected(view.getId());
        }
    }

    public void showVideoTrace(VideoTraceListener listener, boolean showCollection, boolean showMobileUpload) {
        // Replaces any earlier listener; each option row is shown or hidden by its flag before the
        // panel appears.
        videoTraceListener = listener;
        findViewById(R.id.video_trace_device).setVisibility(showCollection ? View.VISIBLE : View.GONE);
        findViewById(R.id.video_trace_mobile).setVisibility(showMobileUpload ? View.VISIBLE : View.GONE);
        displayVideoTrace();
    }

    private void displayVideoTrace() {
        videoTracePanel.setVisibility(View.VISIBLE);
    }

    private boolean isVideoTraceShowing() {
        return videoTracePanel.getVisibility() == View.VISIBLE;
    }

    private void hideVideoTrace() {
        videoTracePanel.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fragments are told about resume, the next home event is expected again, and the helper
        // is marked as being in the media list.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME"));
        if(pausedByHomeKit != null) {
            pausedByHomeKit.setNextHomeEvent(true);
        }
        DrHelper.get().setInMediaList(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fragments are told about the pause before pausedByHomeKit handles it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE"));
        if(pausedByHomeKit != null) {
            pausedByHomeKit.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three receivers are removed; each field is null-checked because an early finish in
        // onCreate leaves them unset.
        if(checkingReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(checkingReceiver);
            checkingReceiver = null;
        }
        unregisterDrStateReceiver();
        unregisterPauseReceiver();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        notifyGroupChanged(position);
    }

    private void notifyGroupChanged(int position) {
        // Every tab is marked hidden and then the chosen one visible; with 3 tabs and position 1
        // the map holds {0:false, 1:true, 2:false}.
        int size = pagerAdapter.getCount();
        for(int i = 0; i < size; i++) {
            MediaUtils.GROUP_VISIBLE_MAP.put(i, false);
        }
        MediaUtils.GROUP_VISIBLE_MAP.put(position, true);
        Intent intent = new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION");
        intent.putExtra("idx", position);
        // Synchronous delivery runs the receivers before this method returns.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state other than idle, dragging or settling, counts as busy.
        pageIdle = state == HViewPager.SCROLL_STATE_IDLE;
    }
}
