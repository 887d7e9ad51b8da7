/*
 * Hosts a tabbed media gallery for either local files or a recorder device, with one
 * MediaGroupFragment per configured tab inside a ViewPager driven by a PagerSlidingTabStrip.
 * onCreate loads the shared MediaConfig, builds the views and registers three local-broadcast
 * receivers, and onDestroy unregisters them. Selection ("checking") mode changes only when
 * checkingReceiver gets a broadcast and calls enterChecking or exitChecking, which swap the header
 * buttons and lock or unlock paging. Each page change rewrites MediaUtils.GROUP_VISIBLE_MAP and
 * synchronously broadcasts the selected index. Back handling escalates from closing the trace
 * panel, to leaving selection mode, to leaving the screen, and recorder mode first waits for the
 * device to acknowledge.
 */
package com.quarero.app.common.dr.medialist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.XXPermissions;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.fragments.GlideHelper;
import com.quarero.app.common.dr.medialist.fragments.MediaGroupFragment;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.view.HViewPager;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.dr.res.medialist.config.HotStatus;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.views.PagerSlidingTabStrip;
import com.quarero.lib.litepermissions.XXPermissionsNotice;
import com.umeng.analytics.MobclickAgent;

/**
 * @description 本地相册/记录仪相册界面
 */
public class MediaListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String LOG_TAG = "MediaListActivity";

    /**
     * Sent synchronously by switchLayout after the grid preference is flipped, so receivers can
     * already read the new value through isGrid while handling it.
     */
    public static final String ACTION_SWITCH_LAYOUT = "com.quarero.app.common.dr.medialist.ACTION_SWITCH_LAYOUT";

    private TextView titleView;
    private HViewPager viewPager;
    private TabsAdapter adapter;
    private View tabUnderline;
    private View backButton;
    private View enterCheckingButton;
    private TextView checkingAllButton;
    private View exitCheckingButton;

    /**
     * Created in onCreate. onResume sets its next-home flag to true, and exitActivity and the
     * pause-by-home receiver set it to false before finishing.
     */
    public PausedByHomeKit pausedByHome;
    /**
     * True between enterChecking and exitChecking; onBackPressed reads it to leave selection mode
     * instead of the screen.
     */
    private boolean checkingMode = false;
    /**
     * False while the pager is being dragged or settling; enterChecking refuses to start selection
     * in that state.
     */
    private boolean scrollIdle = true;
    private PagerSlidingTabStrip tabStrip;
    //---尾部轨迹
    private View videoTracePanel;

    /**
     * Receives the id of the tapped trace option view from clickVideoTrace, only after every
     * requested permission is granted.
     */
    public interface VideoTraceListener {
        void onClick(int viewId);
    }

    /**
     * Set by showVideoTraceDialog each time the panel opens and not cleared when the panel hides.
     */
    private VideoTraceListener videoTraceListener;
    //---

    //配置参数等
    private MediaConfig config;

    //---广播
    private BroadcastReceiver checkingReceiver;
    /**
     * Both lazily created receivers are set back to null when unregistered, so the register
     * methods can treat null as not registered and skip a second registration.
     */
    private BroadcastReceiver disconnectReceiver;
    private BroadcastReceiver pauseByHomeReceiver;
    //---

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("Step:'记录仪相册/本地相册'界面onCreate()");
        Intent intent = getIntent();
        config = MediaConfig.getInstance();
        // Without a config the screen closes at once and returns before any view, adapter or
        // receiver is set up.
        if (config == null) {
            finish();
            return;
        }
        // The local_mode extra defaults to true, so an intent without it opens the local album.
        config.updateConfig(intent.getBooleanExtra("local_mode", true));
        // goto_page 0 opens the video tab and 1 the photo tab; any other value leaves the pager on
        // its first page without calling selectGroup.
        int gotoPage = intent.getIntExtra("goto_page", 0);
        // Must run after config is loaded, because the temp-file cleanup it may trigger reads the
        // configured video and photo paths.
        enableKeepCache();
        pausedByHome = PausedByHomeKit.create(this);
        setContentView(R.layout.activity_media_list);
        videoTracePanel = findViewById(R.id.video_trace_panel);
        videoTracePanel.setVisibility(View.GONE);
        titleView = findViewById(R.id.base_title);
        titleView.setText(config.localListMode ? "本地相册" : "记录仪相册");
        viewPager = (HViewPager) findViewById(R.id.view_pager);
        adapter = new TabsAdapter(getSupportFragmentManager());
        // An offscreen limit equal to the tab count keeps every tab's fragment alive, so switching
        // tabs never rebuilds a group.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.media_top_tab);
        tabUnderline = findViewById(R.id.media_top_tab_underline);
        backButton = findViewById(R.id.base_title_back);
        enterCheckingButton = findViewById(R.id.btn_enter_checking);
        checkingAllButton = findViewById(R.id.btn_checking_all);
        exitCheckingButton = findViewById(R.id.btn_exit_checking);

        checkingAllButton.setVisibility(View.GONE);
        exitCheckingButton.setVisibility(View.GONE);

        // Page events reach this activity through the strip's listener, not by registering
        // directly on the pager.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);

        checkingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING":
                        callEnterChecking(MediaListActivity.this);
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING":
                        // The title is restored from the mode because ON_CHECKING_ITEM may have
                        // replaced it with a message; the select-all label is reset before the
                        // buttons are hidden.
                        titleView.setText(getConfig(MediaListActivity.this).localListMode ? "本地相册" : "记录仪相册");
                        getCheckingAllButton(MediaListActivity.this).setText(R.string.media_list_select_all);
                        callExitChecking(MediaListActivity.this);
                        break;
                    // Shows the sender's msg extra as the title while items are being selected.
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM": {
                        String msg = intent.getStringExtra("msg");
                        titleView.setText(msg);
                    }
                    break;
                    // ALL_DONE and ALL_CANCEL only toggle the select-all button label between its
                    // select and unselect strings.
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE": {
                        getCheckingAllButton(MediaListActivity.this).setText(R.string.media_list_unselect_all);
                    }
                    break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL": {
                        getCheckingAllButton(MediaListActivity.this).setText(R.string.media_list_select_all);
                    }
                    break;
                    default:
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

        //处理界面跳转
        switch (gotoPage) {
            case 0: {//视频页签
                // Tab positions come from config, so video and photo may sit at any index.
                // selectGroup is called explicitly because setCurrentItem reports no page change
                // when the index equals the current page, for example index 0 on a new pager.
                int idx = config.getVideoTabIdx();
                viewPager.setCurrentItem(idx);
                selectGroup(idx);
            }
            break;
            case 1: {//图片页签
                int idx = config.getPhotoTabIdx();
                viewPager.setCurrentItem(idx);
                selectGroup(idx);
            }
            break;
            default:
                break;
        }
        //注册连接断开时关闭相册的广播
        registerDisconnectReceiver();
        //注册Home键时关闭相册的广播
        registerPauseByHomeReceiver();
        //glide加载线程
        GlideHelper.init(DrHelper.get().getMediaListThread());
    }

    /**
     * Deletes temp files under both the video and the photo folder; called only from
     * enableKeepCache.
     */
    private void cleanTmpFiles() {
        MediaUtils.cleanTmps(config.getVideoPath());
        MediaUtils.cleanTmps(config.getPhotoPath());
    }

    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            LocalBroadcastManager.getInstance(MediaListActivity.this).unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    private void registerDisconnectReceiver() {
        if (disconnectReceiver != null) {
            return;
        }
        disconnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every STATE_CHANGED broadcast is checked against DrHelper; the screen closes
                // while disconnecting or once disconnected, and other state changes are ignored.
                if (DrHelper.get().isDisconnecting() || DrHelper.get().isDisconnected()) {
                    finish();
                }
            }
        };

        IntentFilter disconnectFilter = new IntentFilter("com.quarero.lib.dr.res.utils.DrHelper.STATE_CHANGED");
        LocalBroadcastManager.getInstance(MediaListActivity.this).registerReceiver(disconnectReceiver, disconnectFilter);
    }

    /**
     * Clears pausedByHome's next-home flag before finishing, as the pause-by-home receiver also
     * does.
     */
    private void exitActivity() {
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(false);
        }
        finish();
    }

    private void hideVideoTracePanel() {
        videoTracePanel.setVisibility(View.GONE);
    }

    /**
     * Static wrappers take the instance explicitly; the receivers and the adapter pass
     * MediaListActivity.this.
     */
    public static void callHideVideoTracePanel(MediaListActivity self) {
        self.hideVideoTracePanel();
    }

    private boolean isVideoTracePanelShown() {
        return videoTracePanel.getVisibility() == View.VISIBLE;
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * Changes no views itself; the header only switches when checkingReceiver receives the enter
     * broadcast and runs enterChecking.
     */
    public void clickChecking(View v) {
        MediaUtils.doEnterChecking(this);
        MobclickAgent.onEvent(this, "click_select");
    }

    /**
     * Only broadcasts the request; the button label changes later, when checkingReceiver gets
     * ALL_DONE or ALL_CANCEL.
     */
    public void clickCheckingAll(View v) {
        LocalBroadcastManager.getInstance(MediaListActivity.this)
                .sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL"));
    }

    /**
     * Routed through onBackPressed, so with the trace panel open this closes the panel rather than
     * leaving selection mode.
     */
    public void clickCheckingCancel(View v) {
        onBackPressed();
        MobclickAgent.onEvent(this, "click_cancel_select");
    }

    /**
     * 申请定位和存储权限后, 关闭轨迹面板并回调所点击的轨迹选项
     */
    public void clickVideoTrace(final View view) {
        // Both location and storage must be granted. A partial grant (all == false) leaves the
        // panel open and the listener is not called.
        XXPermissions.with(this)
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .interceptor(new PermissionInterceptor("\"轨迹功能\"需要[存储权限][定位权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                .request(new XXPermissionsNotice(mContext) {
                    @Override
                    public void onGrantedSuccess(boolean all) {
                        if (all) {
                            hideVideoTracePanel();
                            if (videoTraceListener != null)
                                videoTraceListener.onClick(view.getId());
                        }
                    }
                });
    }

    /**
     * Reads the tab list once, in the constructor. Count and titles follow it, and each page is a
     * new MediaGroupFragment given only its position.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        private MediaTabs tabs;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
            tabs = getConfig(MediaListActivity.this).getMediaTabs();
        }

        @Override
        public int getCount() {
            return tabs.getSize();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is already
            // held by the fragment manager.
            return MediaGroupFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.getTab(position).name;
        }
    }

    @Override
    public void finish() {
        // Runs on every finish path, including the early finish in onCreate when config is null.
        GlideHelper.clean();
        super.finish();
    }

    //---供内部类访问的static方法
    public static TextView getTitleView(MediaListActivity self) {
        return self.titleView;
    }

    public static MediaConfig getConfig(MediaListActivity self) {
        return self.config;
    }

    public static TextView getCheckingAllButton(MediaListActivity self) {
        return self.checkingAllButton;
    }

    public static void callExitChecking(MediaListActivity self) {
        self.exitChecking();
    }

    public static void callEnterChecking(MediaListActivity self) {
        self.enterChecking();
    }

    public static void callExitActivity(MediaListActivity self) {
        self.exitActivity();
    }

    public static VideoTraceListener getVideoTraceListener(MediaListActivity self) {
        return self.videoTraceListener;
    }
    //---

    public boolean isGrid() {
        // A missing preference counts as grid, matching the default switchLayout starts from.
        return getSharedPreferences("layout", MODE_PRIVATE).getBoolean("grid", true);
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("返回判断:", "isVideoTraceDialogShown=" + isVideoTracePanelShown(),
                "checking=" + checkingMode,
                "config.localListMode=" + config.localListMode,
                "GlideHelper.isGlideLoading()=" + GlideHelper.isGlideLoading());
        // Order matters: an open trace panel is closed first, then selection mode is left, and
        // only then is the screen exited.
        if (isVideoTracePanelShown()) {
            callHideVideoTracePanel(this);
        } else if (checkingMode) {
            MediaUtils.doExitChecking(this);
        } else {
            if (config.localListMode) {
                exitActivity();
            } else {
                // In recorder mode, back is refused with a toast while DrHelper asks for a wait
                // and Glide is still loading. Otherwise a loading dialog is shown and the screen
                // finishes only in the done callback after the device is told the play list is
                // closing.
                if (DrHelper.get() != null &&
                        DrHelper.get().isSpecialNeedWait() &&
                        GlideHelper.isGlideLoading()) {
                    ToastUtils.showShort("数据加载中,请稍后再返回...");
                    return;
                }
                showLoadingDialog();
                DrHelper.get().notifyDVRAppExitPlayList(new DrHelper.CommandCallback() {
                    @Override
                    public void done() {
                        LogUtils.d(LOG_TAG, "notifyDVRAppExitPlayList done");
                        hideLoadingDialog();
                        callExitActivity(MediaListActivity.this);
                    }
                });
            }
        }
    }

    //---

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectGroup(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state other than SCROLL_STATE_IDLE, dragging or settling, marks the pager busy.
        scrollIdle = state == ViewPager.SCROLL_STATE_IDLE;
    }

    //---

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i("Step:'记录仪相册/本地相册'界面onPause()");
        //先发布onPause事件
        LocalBroadcastManager.getInstance(MediaListActivity.this)
                .sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE"));
        // The pause broadcast is sent before pausedByHome.onPause runs.
        if (pausedByHome != null) {
            pausedByHome.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("Step:'记录仪相册/本地相册'界面onResume()");
        //先发布onResume事件
        LocalBroadcastManager.getInstance(MediaListActivity.this)
                .sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME"));
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(true);
        }
        // Marked true on every resume; nothing in this class sets it back to false.
        DrHelper.get().setInMediaList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("Step:'记录仪相册/本地相册'界面onDestroy()");
        if (checkingReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(checkingReceiver);
            checkingReceiver = null;
        }
        unregisterDisconnectReceiver();
        //取消注册Home键时关闭相册的广播
        unregisterPauseByHomeReceiver();
    }

    private void unregisterPauseByHomeReceiver() {
        if (pauseByHomeReceiver != null) {
            LocalBroadcastManager.getInstance(MediaListActivity.this).unregisterReceiver(pauseByHomeReceiver);
            pauseByHomeReceiver = null;
        }
    }

    private void registerPauseByHomeReceiver() {
        if (pauseByHomeReceiver == null) {
            pauseByHomeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DrHelper.get().pauseToPlayActivity()) {
                        pausedByHome.setNextHomeEvent(false);
                        if (!isFinishing())
                            finish();
                    }
                }
            };
            IntentFilter pauseByHomeFilter = new IntentFilter("com.quarero.lib.dr.res.utils.ACTION_PAUSE_BY_HOME");
            LocalBroadcastManager.getInstance(MediaListActivity.this).registerReceiver(pauseByHomeReceiver, pauseByHomeFilter);
        }
    }

    private void enterChecking() {
        // While a swipe is in progress the request is undone through doExitChecking, leaving pager
        // and header unchanged.
        if (!scrollIdle) {
            MediaUtils.doExitChecking(this);
            return;
        }
        checkingMode = true;
        // Paging is locked so a selection stays within the current tab.
        viewPager.setScrollable(false);

        tabStrip.setVisibility(View.GONE);
        tabUnderline.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        // Select-all appears only in local mode or when the device reports multi-select support;
        // otherwise selection mode shows only the exit button.
        if (config.localListMode || DrHelper.get().enableMultiSelect()) {//本地模式和 多选删除的支持
            checkingAllButton.setVisibility(View.VISIBLE);
        }
        enterCheckingButton.setVisibility(View.GONE);
        exitCheckingButton.setVisibility(View.VISIBLE);
    }

    private void exitChecking() {
        viewPager.setScrollable(true);

        tabStrip.setVisibility(View.VISIBLE);
        tabUnderline.setVisibility(View.VISIBLE);
        checkingAllButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        exitCheckingButton.setVisibility(View.GONE);
        enterCheckingButton.setVisibility(View.VISIBLE);

        checkingMode = false;
    }

    private void showVideoTracePanel() {
        videoTracePanel.setVisibility(View.VISIBLE);
    }

    /**
     * 开启缓存保留, 首次开启时清理临时文件
     */
    private void enableKeepCache() {
        // Temp files are cleaned only when the keep-cache flag goes from off to on; later launches
        // while the flag stays set skip the cleanup.
        if (!HotStatus.isKeepCache()) {
            HotStatus.setKeepCache(true);
            cleanTmpFiles();
        }
    }

    //---

    private void selectGroup(int idx) {
        // Every group is marked hidden, then the chosen one visible. With three tabs and idx 1 the
        // map becomes {0: false, 1: true, 2: false}.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            MediaUtils.GROUP_VISIBLE_MAP.put(i, false);
        }
        MediaUtils.GROUP_VISIBLE_MAP.put(idx, true);
        Intent intent = new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION");
        intent.putExtra("idx", idx);
        // The synchronous send delivers to every receiver before this returns, so fragments see
        // the updated map straight away.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    /**
     * iDevice and iPhone each control one trace option; with both false the panel still opens,
     * showing neither option.
     */
    public void showVideoTraceDialog(VideoTraceListener listener, boolean iDevice, boolean iPhone) {
        videoTraceListener = listener;
        findViewById(R.id.video_trace_device).setVisibility(iDevice ? View.VISIBLE : View.GONE);
        findViewById(R.id.video_trace_mobile).setVisibility(iPhone ? View.VISIBLE : View.GONE);
        showVideoTracePanel();
    }

    public void switchLayout() {
        SharedPreferences sp = getSharedPreferences("layout", MODE_PRIVATE);
        // Flips the stored value. A missing preference reads as true, so the first call stores
        // false and switches to the list layout.
        boolean grid = !sp.getBoolean("grid", true);
        sp.edit().putBoolean("grid", grid).apply();
        MobclickAgent.onEvent(this, grid ? "gridding_list" : "list_list");

        LocalBroadcastManager.getInstance(MediaListActivity.this)
                .sendBroadcastSync(new Intent(ACTION_SWITCH_LAYOUT));
    }
}
