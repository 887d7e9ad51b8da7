/*
 * Hosts a three-page ViewPager bound to a TabLayout, plus a sliding ad bar and a publish button,
 * and passes visibility, skin and activity-result events on to its child fragments and dialog.
 * Each child gets this fragment as its list-move listener, so scrolling a child list collapses the
 * ad bar to its arrow. On every resume it asks for a follow count that drives the badge on the
 * third tab, and it stores that count in shared storage so the badge stays until the tab is
 * selected. Ad items are fetched once per instance behind a lock-guarded pair of flags. A local
 * broadcast receiver, registered in onCreateView and removed in onDestroyView, jumps to the second
 * page and refreshes it.
 */
package com.quarero.app.main.sns2;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.main.sns.view.aspectration.AspectRatioLayout;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.fragment.ForumFragment;
import com.quarero.app.main.sns2.response.EnterpriseWechattResponse;
import com.quarero.app.main.sns2.response.FollowCountResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.utils.OnListMovedListener;
import com.quarero.app.main.sns2.view.PublishDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.utils.ScreenUtil;
import com.quarero.carnet.m.main.app.web.DensityUtil;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.TimaUriKit;
import com.quarero.carnet.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Tab00Fragment extends BaseFragment implements OnListMovedListener {
    /**
     * Serves both as the broadcast action and as the key of that broadcast's boolean extra.
     */
    public static final String ACTION_LOCAL_TOPIC_PUBLISH_SUCC = "action_local_topic_publish_succ";

    /**
     * Storage key for the JSON of the last follow-count response with a nonzero status; it is
     * cleared to null when the third tab is selected.
     */
    private static final String FOLLOW_COUNT_KEY = "SP_FOLLOW_COUNT";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PublishDialog publishDialog;

    private LinearLayout adBar;
    private LinearLayout adContainer;
    private AspectRatioLayout adArrLayout;
    private ImageView adArrIcon;
    private TopicPublishReceiver topicPublishReceiver;
    /**
     * Badge of the third tab; it stays null until prepareTabs finds that tab, and
     * loadTopicIndicator returns early while it is null.
     */
    private TextView newIndicator;

    public class TopicPublishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LOCAL_TOPIC_PUBLISH_SUCC.equals(intent.getAction())) {
                // A false or missing extra switches to page 1 and asks it to refresh if it is a
                // ForumFragment; a true extra changes nothing.
                boolean success = intent.getBooleanExtra(ACTION_LOCAL_TOPIC_PUBLISH_SUCC, false);
                if (!success) {
                    viewPager.setCurrentItem(1);
                    if (fragments[1] != null && fragments[1] instanceof ForumFragment) {
                        ((ForumFragment) fragments[1]).autoRefresh();
                    }
                }
            }
        }
    }

    /**
     * Serves the fixed fragments and tabTitles arrays by index, so both arrays must keep the same
     * length and matching order.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The empty body replaces the default detach, so a page's fragment stays attached after it
         * leaves the offscreen window.
         */
        @Override
        public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Used to write the follow-count response to storage and to read it back in
     * touchTopicNewIndicator.
     */
    private Gson gson = new GsonBuilder().create();
    /**
     * The animators are kept in fields so that onPause can end any that are still running.
     */
    private ObjectAnimator maxBarSlideAnimator;
    private ObjectAnimator maxArrowAnimator;
    private ObjectAnimator minArrowAnimator;
    private ObjectAnimator minBarSlideAnimator;

    private View createTabView() {
        // Inflated without a parent, because TabLayout attaches it through setCustomView.
        return LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null, false);
    }

    /**
     * Must run after the ViewPager has its adapter, because setupWithViewPager builds the tabs
     * from getCount and getPageTitle; each custom view then replaces a tab's default view.
     */
    private void prepareTabs(TabLayout tab) {
        TabLayout.Tab tabItem;
        // 将TabLayout与ViewPager捆绑在一起
        tab.setupWithViewPager(viewPager);
        // 设置TabLayout的自定义样式
        tabItem = tab.getTabAt(0);
        if (tabItem != null) {
            View mView = createTabView();
            // 隐藏new标识TextView
            mView.findViewById(R.id.new_indicator).setVisibility(View.GONE);
            tabItem.setCustomView(mView);
        }
        tabItem = tab.getTabAt(1);
        if (tabItem != null) {
            View mView = createTabView();
            // 隐藏new标识TextView
            mView.findViewById(R.id.new_indicator).setVisibility(View.GONE);
            tabItem.setCustomView(mView);
        }
        tabItem = tab.getTabAt(2);
        if (tabItem != null) {
            View mView = createTabView();
            // The third tab is the only one whose badge is kept, since touchTopicNewIndicator
            // drives it later.
            newIndicator = (TextView) mView.findViewById(R.id.new_indicator);
            // 隐藏new标识TextView
            newIndicator.setVisibility(View.GONE);
            tabItem.setCustomView(mView);
        }

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    LogUtils.d(TAG, "onTabSelected:" + tab.parent);

                    if (tab.getPosition() == 2) {
                        // 点击话题TAB，清空indicator状态记录
                        PushMsgKit.SPUtilputString(FOLLOW_COUNT_KEY, (String) null);
                        // The key was just cleared, so touchTopicNewIndicator reads null and hides
                        // the badge.
                        touchTopicNewIndicator();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Renders the badge from the stored JSON, not from a response passed in, so storage is the
     * single source of its state. Empty JSON, or JSON that fails to parse (the exception is caught
     * and the response stays null), hides the badge.
     */
    private void touchTopicNewIndicator() {
        String followCountJson = PushMsgKit.SPUtilgetString(FOLLOW_COUNT_KEY, null);
        FollowCountResponse followCountResp = null;

        if (TextUtils.isEmpty(followCountJson)) {
            newIndicator.setVisibility(View.GONE);
            return;
        }
        try {
            followCountResp = gson.fromJson(followCountJson, FollowCountResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "touchTopicNewIndicator:" + followCountResp);
        if (followCountResp == null) {
            newIndicator.setVisibility(View.GONE);
            return;
        }

        switch (followCountResp.status) {
            // Status 1 shows the badge with a blank space as text, a dot with no number.
            case 1:
                newIndicator.setVisibility(View.VISIBLE);
                newIndicator.setText(" ");
                break;

            case 2:
                newIndicator.setVisibility(View.VISIBLE);
                // The count is clamped to 1..99. For example, 0 becomes 1 at 8 dp, 5 stays at 8
                // dp, and 150 becomes 99 at 7 dp so two digits fit.
                int count = followCountResp.count;
                if (count < 1) {
                    newIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.f);
                    count = 1;
                } else if (count > 99) {
                    count = 99;
                }
                if (count >= 10) {
                    newIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.f);
                } else {
                    newIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.f);
                }
                newIndicator.setText(String.valueOf(count));
                break;

            // Any other status, including 0, hides the badge.
            default:
                newIndicator.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Indexed in parallel with fragments; index 2 is the tab whose selection clears the badge.
     */
    private String[] tabTitles = new String[]{"精选", "最新", "话题"};
    /**
     * Created once with this fragment instance; index 1 must remain a ForumFragment so
     * TopicPublishReceiver can refresh it.
     */
    private BaseFragment[] fragments = new BaseFragment[]{ForumFragment.newInstance("forumTypeRecommend", null, false)
            , ForumFragment.newInstance("forumTypeNew", null, false), Tab01Fragment.newInstance()};

    /**
     * Set after the first successful follow-count load and reset when no user is logged in, so the
     * count is fetched at most once per login while this instance lives.
     */
    private boolean topicLoaded = false;

    public Tab00Fragment() {
        // Required empty public constructor
    }

    public static BaseFragment newInstance() {
        return new Tab00Fragment();
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this fragment with every child so that onListMoved can collapse the ad bar.
        for (BaseFragment fragment : fragments) {
            fragment.setOnListMovedListener(this);
        }
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_tab_00, container, false);
        publishDialog = new PublishDialog(this, view.findViewById(R.id.ivPublish));
        tabLayout = view.findViewById(com.quarero.app.dr.ark.R.id.tabLayout);
        viewPager = view.findViewById(com.quarero.app.dr.ark.R.id.viewPager);
        // Marks the first page visible up front, because the page-change listener added below only
        // reacts to later page selections.
        fragments[0].onVisible();
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // A limit of 10 exceeds the three pages, so every page is created and kept alongside the
        // current one.
        viewPager.setOffscreenPageLimit(10);
        viewPager.addOnPageChangeListener(pageChangeListener);
        prepareTabs(tabLayout);
        topicPublishReceiver = new TopicPublishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOCAL_TOPIC_PUBLISH_SUCC);
        // Registered here and removed in onDestroyView, so each created view gets its own receiver
        // and releases it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(topicPublishReceiver, filter);

        // 设置广告栏
        adBar = view.findViewById(R.id.ad_bar_view);
        // Hidden until updateEnterpriseWechat receives at least one item.
        adBar.setVisibility(View.GONE);
        adContainer = view.findViewById(R.id.ad_container);
        adArrLayout = view.findViewById(R.id.ad_arr_view);
        adArrIcon = view.findViewById(R.id.ad_arr_icon);
        // A rotation of 180 is the arrow's maximized pose, matching adBarMinimized set to false;
        // minAdBar turns it back to 0.
        adArrIcon.setRotationY(180);
        adBarMinimized = false;
        adArrLayout.setOnClickListener(this::toggleAdBar);

        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(topicPublishReceiver);
        super.onDestroyView();
    }

    @Override
    public void onInvisible() {
        // Only fragments that are already added are told they are hidden; the rest are skipped.
        for (int i = 0; i < fragments.length; i++) {
            BaseFragment fragment = fragments[i];
            if (fragment.isAdded()) {
                fragment.onInvisible();
            }
        }
    }

    @Override
    public void onVisible() {
        // Before onCreateView the pager is null and nothing is forwarded. After it, only the
        // current page is told it is visible.
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            for (int i = 0; i < fragments.length; i++) {
                BaseFragment fragment = fragments[i];
                if (fragment.isAdded()) {
                    if (i == position) {
                        fragment.onVisible();
                    } else {
                        fragment.onInvisible();
                    }
                }
            }
        }
    }

    @Override
    public void applySkin() {
        super.applySkin();
        // Skin changes reach the children only while this fragment is added.
        if (isAdded()) {
            for (int i = 0; i < fragments.length; i++) {
                fragments[i].applySkin();
            }
        }
    }

    /**
     * Repeats the onVisible loop on each page change, so only the selected added page is marked
     * visible.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < fragments.length; i++) {
                BaseFragment fragment = fragments[i];
                if (fragment.isAdded()) {
                    if (i == position) {
                        fragment.onVisible();
                    } else {
                        fragment.onInvisible();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 广告栏缩小
     */
    private boolean adBarMinimized = false;
    /**
     * Zero-length array used only as a monitor for enterpriseLoading and enterpriseLoaded.
     */
    private final byte[] lock = new byte[0];


    private boolean enterpriseLoaded = false;
    private boolean enterpriseLoading = false;

    /**
     * The flags are checked and set under the lock, but the request itself runs outside it. A call
     * made while a request is pending returns at once. After a success, later calls just snap the
     * bar back to maximized without animation. A failure clears only enterpriseLoading, so the
     * next resume tries again.
     */
    private void loadEnterpriseWechat() {
        synchronized (lock) {
            if (enterpriseLoading) {
                LogUtils.d(TAG, "loadEnterpriseWechat, skip loading");
                return;
            }

            if (enterpriseLoaded) {
                LogUtils.d(TAG, "loadEnterpriseWechat, skip loaded");
                maxAdBar(false);
                return;
            }
            // 设置加载开始标识
            enterpriseLoading = true;
        }
        LogUtils.d(TAG, "loadEnterpriseWechat, start");
        ApiManager.getInstance().enterpriseWechat(
                new ApiCallback<EnterpriseWechattResponse>(mContext) {
                    @Override
                    public void onSuccess(EnterpriseWechattResponse rs) {
                        LogUtils.d(TAG, "loadEnterpriseWechat, succeed:" + rs);
                        synchronized (lock) {
                            // 设置加载完成标识
                            enterpriseLoaded = true;
                            enterpriseLoading = false;
                        }
                        // Called after the flags are updated, outside the lock, with the record
                        // list of the response.
                        updateEnterpriseWechat(rs.record);
                    }

                    @Override
                    public void onFailed(Response rs) {
                        LogUtils.d(TAG, "loadEnterpriseWechat, failed:" + rs);
                        synchronized (lock) {
                            // 设置加载完成标识
                            enterpriseLoading = false;
                        }
                    }
                });
    }

    /**
     * 最大化广告栏
     */
    private synchronized void maxAdBar(boolean animation) {
        adBarMinimized = false;
        // Places the bar so its right edge meets the screen edge; for example, a 1080 px screen
        // and a 900 px bar give an x of 180.
        int x0 = ScreenUtil.getScreenWidth() - adBar.getWidth();
        LogUtils.d(TAG, "maxAdBar， maxX:" + x0);
        if (animation) {
            maxArrowAnimator = ObjectAnimator.ofFloat(adArrIcon, "rotationY", adArrIcon.getRotationY(), 180)
                    .setDuration(250);
            maxBarSlideAnimator = ObjectAnimator.ofFloat(adBar, "x", adBar.getX(), x0)
                    .setDuration(250);
            maxArrowAnimator.start();
            maxBarSlideAnimator.start();
        } else {
            adArrIcon.setRotationY(180);
            adBar.setX(x0);
        }
    }

    /**
     * 最小化广告栏
     *
     * @param animation
     */
    private synchronized void minAdBar(boolean animation) {
        adBarMinimized = true;
        // Slides the bar right until only the arrow view shows; for example, a 1080 px screen and
        // a 60 px arrow give an x of 1020.
        int x1 = ScreenUtil.getScreenWidth() - adArrLayout.getWidth();
        LogUtils.d(TAG, "minAdBar， minX:" + x1);
        if (animation) {
            minArrowAnimator = ObjectAnimator.ofFloat(adArrIcon, "rotationY", adArrIcon.getRotationY(), 0)
                    .setDuration(250);
            minBarSlideAnimator = ObjectAnimator.ofFloat(adBar, "x", adBar.getX(), x1)
                    .setDuration(250);
            minArrowAnimator.start();
            minBarSlideAnimator.start();
        } else {
            adArrIcon.setRotationY(0);
            adBar.setX(x1);
        }
    }

    /**
     * Builds five fixed records: types 1 and 2 with a request URL, type 3 with an applet id, and
     * two records that set only a picture.
     */
    private List<EnterpriseWechattResponse.RecordItem> debugData() {
        List<EnterpriseWechattResponse.RecordItem> list = new ArrayList<>();
        // 模拟网络数据
        EnterpriseWechattResponse.RecordItem item = new EnterpriseWechattResponse.RecordItem("https://fuss10.elemecdn.com/e/5d/4a731a90594a4af544c0c25941171jpeg.jpeg");
        item.type = 1;
        item.requestUrl = "https://www.baidu.com";
        EnterpriseWechattResponse.RecordItem item2 = new EnterpriseWechattResponse.RecordItem("https://fuss10.elemecdn.com/8/27/f01c15bb73e1ef3793e64e6b7bbccjpeg.jpeg");
        item2.type = 2;
        item2.requestUrl = "https://cn.bing.com";
        EnterpriseWechattResponse.RecordItem item3 = new EnterpriseWechattResponse.RecordItem("https://cube.elemecdn.com/6/94/4d3ea53c084bad6931a56d5158a48jpeg.jpeg");
        item3.type = 3;
        item3.appletId = "YOUR_APPLET_ID";
        EnterpriseWechattResponse.RecordItem item4 = new EnterpriseWechattResponse.RecordItem("https://i.loli.net/2021/04/14/nNly8EdXJ2aHYTe.jpg");
        EnterpriseWechattResponse.RecordItem item5 = new EnterpriseWechattResponse.RecordItem("https://fuss10.elemecdn.com/3/28/bbf893f792f03a54408b3b7a7ebf0jpeg.jpeg");
        list.add(item);
        list.add(item2);
        list.add(item3);
        list.add(item4);
        list.add(item5);
        return list;
    }

    private void onAdItemClick(EnterpriseWechattResponse.RecordItem item, View v) {
        handleItemClick(item);
    }

    private void handleItemClick(EnterpriseWechattResponse.RecordItem item) {
        // Maps the type to the value sent with the click report: 1 for link types 1 and 2, 2 for
        // type 3, and 0 for anything else.
        int mat = 0;
        switch (item.type) {
            case 1:
            case 2:
                mat = 1;
                break;
            case 3:
                mat = 2;
                break;
        }
        // The click is reported before dispatch and the result is only logged, so a failed report
        // never stops the item from opening.
        ApiManager.getInstance().pv(UserManage.getInstance().getUserToken(), 3,
                new int[]{item.id}, mat, new ApiCallback<Response>(null) {
                    @Override
                    public void onSuccess(Response rs) {
                        LogUtils.d(TAG, "PV/UV onSuccess: " + rs.isSuccessful());
                    }

                    @Override
                    public void onFailed(Response rs) {
                        LogUtils.d(TAG, "PV/UV onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
                    }
                });
        LogUtils.d(TAG, "handleItemClick:" + item);
        switch (item.type) {
            case 1:
                if (!TextUtils.isEmpty(item.requestUrl)) {
                    // When checkTimaUri returns true nothing more happens here. Otherwise only
                    // HTTP links open, in "INTERNAL" mode, and other strings are ignored without a
                    // toast.
                    if (TimaUriKit.checkTimaUri(item.requestUrl, getContext())) {
                        // 本地链接
                    } else if (TimaUriKit.isHTTP(item.requestUrl)) {
                        // WEB链接
                        TimaUriKit.openLink(getActivity(), "INTERNAL", item.requestUrl);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "无效的链接");
                }
                break;

            case 2:
                if (!TextUtils.isEmpty(item.requestUrl)) {
                    // Type 2 skips the checkTimaUri step and opens HTTP links with "EXTERNAL".
                    if (TimaUriKit.isHTTP(item.requestUrl)) {
                        // WEB链接
                        TimaUriKit.openLink(getActivity(), "EXTERNAL", item.requestUrl);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "无效的链接");
                }
                break;
            case 3:
                // Type 3 passes the item's applet id and path straight on, with no empty check.
                TimaUriKit.openWxMiniApp(mContext, item.appletId, item.path);
                break;
            default:
                // Unknown types show a toast that includes the type number.
                ToastUtils.showToast(mContext, "未知消息类型：" + item.type);
                break;
        }
    }

    /**
     * end() jumps the animator to its final value, so the bar lands on its target position instead
     * of stopping midway.
     */
    private synchronized void endAnimator(ObjectAnimator animator) {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPaused Dana code here");
        endAnimator(maxBarSlideAnimator);
        endAnimator(maxArrowAnimator);
        endAnimator(minArrowAnimator);
        endAnimator(minBarSlideAnimator);
    }

    private void toggleAdBar(View v) {
        // maxAdBar and minAdBar set adBarMinimized before animating, so quick repeated taps
        // reverse direction each time, and each new animator starts from the current x and
        // rotation.
        if (adBarMinimized) {
            // 如果宣传栏处于最小化，点击最大化及关闭最小化
            maxAdBar(true);
        } else {
            // 如果宣传栏没有最小化，执行最小化
            minAdBar(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both loads run on every resume; each one's own flags decide whether a request is
        // actually sent.
        loadTopicIndicator();
        loadEnterpriseWechat();
    }

    private void loadTopicIndicator() {
        // Logging out resets topicLoaded, so the next resume after logging in fetches the count
        // again.
        if (!UserManage.getInstance().isLogin()) {
            LogUtils.d(TAG, "loadTopicIndicator, skip, not login!");
            topicLoaded = false;
            return;
        }
        if (topicLoaded) {
            LogUtils.d(TAG, "loadTopicIndicator, skip, Already loaded in current session!");
            return;
        }
        if (newIndicator == null) {
            return;
        }
        LogUtils.d(TAG, "loadTopicIndicator, start");
        ApiManager.getInstance().forumListFollowCount(
                new ApiCallback<FollowCountResponse>(mContext) {
                    @Override
                    public void onSuccess(FollowCountResponse rs) {
                        LogUtils.d(TAG, "loadTopicIndicator, succeed:" + rs);
                        topicLoaded = true;
                        // A zero status leaves any stored JSON in place, so an earlier unseen
                        // update keeps its badge until the third tab is selected.
                        if (rs.status != 0) {
                            // 当前有更新
                            PushMsgKit.SPUtilputString(FOLLOW_COUNT_KEY, gson.toJson(rs));
                        }
                        touchTopicNewIndicator();
                    }

                    @Override
                    public void onFailed(Response rs) {
                        LogUtils.d(TAG, "loadTopicIndicator, failed:" + rs);
                        // A failure hides the badge but leaves the stored JSON and topicLoaded
                        // untouched, so the next resume retries.
                        newIndicator.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    public void onListMoved(Object who) {
        // Repeated list moves trigger only one collapse; the bar reopens through toggleAdBar, or
        // on a resume after a successful ad load.
        if (!adBarMinimized) {
            minAdBar(true);
        }
    }

    private void updateEnterpriseWechat(List<EnterpriseWechattResponse.RecordItem> items) {
        // A null or empty list leaves the bar hidden and sends no impression report.
        if (items == null || items.isEmpty()) {
            LogUtils.d(TAG, "updateEnterpriseWechat, skip EMPTY");
            return;
        }

        // 提交统计信息
        int[] ids = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).id;
        }
        // Impressions for every received id are reported with 0 as the type value, though at most
        // five items are shown below.
        ApiManager.getInstance().pv(UserManage.getInstance().getUserToken(), 3,
                ids, 0, new ApiCallback<Response>(null) {
                    @Override
                    public void onSuccess(Response rs) {
                        LogUtils.d(TAG, "PV/UV onSuccess: " + rs.isSuccessful());
                    }

                    @Override
                    public void onFailed(Response rs) {
                        LogUtils.d(TAG, "PV/UV onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
                    }
                });

        // The bar height is a sixth of the screen width; for example, a 1080 px screen gives 180
        // px.
        int lps = ScreenUtil.getScreenWidth() / 6;
        ViewGroup.LayoutParams layoutParams = adBar.getLayoutParams();
        layoutParams.height = lps;
        adBar.setLayoutParams(layoutParams);

        // Clearing first stops a repeated update from stacking images on top of the previous ones.
        adContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Shows at most five items, and stops earlier when fewer arrive.
        for (int i = 0; i < 5; i++) {
            if (i >= items.size()) {
                break;
            }

            EnterpriseWechattResponse.RecordItem item = items.get(i);
            LogUtils.d(TAG, "Build AD Item:" + item);
            ImageView iView = (ImageView) inflater.inflate(R.layout.ad_item_view,
                    adContainer, false);
            // Each click listener captures its own item, so a tap dispatches the record behind
            // that image.
            iView.setOnClickListener(v -> onAdItemClick(item, v));
            adContainer.addView(iView);
            // The corner radius of 6 dp is converted to pixels for the current density before the
            // crop and rounding are applied.
            Glide.with(this).load(item.pictureUrl)
                    .placeholder(R.drawable.sns2_mine_msg_service)
                    .error(R.drawable.sns2_mine_nologin_head)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(DensityUtil.dip2px(mContext, 6))))
                    .into(iView);
        }
        adBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // publishDialog exists only after onCreateView, so results that arrive earlier are not
        // forwarded.
        if (publishDialog != null) {
            publishDialog.onActivityResult(requestCode, resultCode, data);
        }
    }
}
