/*
 * Builds the personal "mine" tab: a profile card with avatar, name, introduction, VIP state and
 * four activity counts, plus a one-page tool pager, a collapsible adaptive banner ad and taps that
 * lead to other screens. onCreateView binds the views first, then loads the ad, draws the VIP
 * state and registers listeners. onResume and token-invalid events then call refreshUserInfo. That
 * method fills the card from UserManage, fetches counts and point-account data over the network,
 * and pings the trace service. Local broadcasts feed changes back: VIP updates, push badges and
 * the trace pong. Receivers and the EventBus subscription are released in onDestroyView, except
 * the trace receiver, which is released in onDestroy.
 */
package com.quarero.app.main.sns2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.hjq.permissions.XXPermissions;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManagerMG;
import com.quarero.app.main.sns2.response.MineInfoResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.SkinActivity;
import com.quarero.carnet.m.main.app.main.TraceActivity;
import com.quarero.carnet.m.main.app.main.function.mine.CustomerCenterActivity;
import com.quarero.carnet.m.main.app.main.function.mine.SettingActivity;
import com.quarero.carnet.m.main.app.main.view.GlideCircleTransform;
import com.quarero.carnet.m.main.app.main.view.ViewPagerScroller;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.view.CircleIndicator;
import com.quarero.carnet.qiangyou.QyApiManager;
import com.quarero.carnet.qiangyou.QyManager;
import com.quarero.carnet.user.TokenInvalidNeedUpdateEvent;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserManage2;
import com.quarero.carnet.user.UserVipInfo;
import com.quarero.carnet.util.TimaUriKit;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.litepermissions.XXPermissionsNotice;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class Tab04Fragment extends BaseFragment {

    public static BaseFragment newInstance() {
        return new Tab04Fragment();
    }

    /**
     * The ping is broadcast by resetTraceNotice, and the pong is the only action
     * traceStatusReceiver listens for; its boolean "running" extra decides whether the trace badge
     * blinks.
     */
    public static final String TRACE_STATUS_PONG_ACTION = "com.quarero.carnet.m.main.util.TraceService.STATUS_PONG";
    public static final String TRACE_STATUS_PING_ACTION = "com.quarero.carnet.m.main.util.TraceService.STATUS_PING";

    private ImageView avatarView;
    private TextView nameText;
    private View vipCenterIntroView;
    private TextView vipCenterText;
    private TextView introText;
    private ImageView vipTextIcon;
    private TextView vipOutdateText;
    private View vipGroupView;

    private View rootView;
    private TextView myForumsCountText;
    private TextView myForumStarCountText;
    private TextView myFollowedCountText;
    private TextView myForumsCollectedCountText;
    private View traceNoticeView;
    /**
     * Held so that unregisterVipUpdateReceiver can remove the exact instance it registered; it is
     * null whenever no VIP receiver is registered.
     */
    private BroadcastReceiver vipUpdateReceiver;

    private ViewPager viewPager;
    private CircleIndicator circleIndicator;

    private ImageView pushNoticeView0;
    private ImageView pushNoticeView1;
    /**
     * Registered in onCreateView and unregistered and nulled in onDestroyView.
     */
    private BroadcastReceiver pushReceiver;
    public static final String ACTION_NEW_PUSH_MSG = "com.quarero.carnet.m.main.app.main.function.message.ACTION_NEW_PUSH_MSG";

    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Set from the rebuilt URL that the point lookup returns in loadUserPoint.
     */
    private String acctNo = null;

    /**
     * Unregisters any earlier receiver first, so repeated calls leave a single listener. Each
     * VIP-update broadcast then redraws the VIP part of the card through updateVipView.
     */
    private void registerVipUpdateReceiver() {
        unregisterVipUpdateReceiver();
        vipUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Tab04Fragment.this.updateVipView();
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(vipUpdateReceiver, new IntentFilter("com.quarero.carnet.user.USER_VIP_UPDATE_ACTION"));
    }

    /**
     * Serves a single tool page. The page object is the inflated view itself, so isViewFromObject
     * can compare by identity.
     */
    public class ToolItemPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @NotNull
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Object item = null;
            if (position == 0) {
                item = LayoutInflater.from(mContext).inflate(R.layout.sns2_mine_tool_item00, container, false);
                // Saved so that resetTraceNotice and traceStatusReceiver can show or hide the
                // trace badge; until this page is built the field stays null, which is why every
                // use of it is null-checked.
                traceNoticeView = ((LinearLayout) item).findViewById(R.id.trace_notice);
                for (int i = 0; i < ((LinearLayout) item).getChildCount(); i++) {
                    // The action is chosen by the child's index in the layout: 0 opens footprints,
                    // 1 opens the customer center and 2 opens the help page. Reordering the
                    // layout's children changes which action a view triggers, and any child past
                    // index 2 gets a listener that does nothing.
                    final int itemIndex = i;
                    ((LinearLayout) item).getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (itemIndex) {
                                case 0:
                                    // Asks for fine location and storage together. The interceptor
                                    // shows a rationale dialog before the system prompt, and the
                                    // trace screen opens only when the callback reports true.
                                    XXPermissions.with(mContext)
                                            .permission("android.permission.ACCESS_FINE_LOCATION")
                                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                            .interceptor(new PermissionInterceptor("\"足迹功能\"需要[存储权限][定位权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                                            .request(new XXPermissionsNotice(mContext) {
                                                @Override
                                                public void onGrantedSuccess(boolean b) {
                                                    if (b) {
                                                        Intent traceIntent = new Intent(getActivity(), TraceActivity.class);
                                                        startActivity(traceIntent);
                                                        MobclickAgent.onEvent(getContext(), "click_footprint");
                                                    }
                                                }
                                            });
                                    break;
                                case 1:
                                    Intent intent = new Intent(getActivity(), CustomerCenterActivity.class);
                                    startActivity(intent);
                                    MobclickAgent.onEvent(getContext(), "click_call_center");
                                    break;
                                case 2:
                                    try {
                                        // The help page is opened through an in-app web route
                                        // whose url parameter must be percent-encoded. Otherwise
                                        // the '#' fragment and the '/' characters would be read as
                                        // part of the route itself.
                                        Small.openUri("h5/main?url=" +
                                                URLEncoder.encode("http://m.service.example/wap/page/FAQ_new/FAQ.html#/FAQList", "utf-8"), mContext);
                                    } catch (UnsupportedEncodingException e) {
                                        // UTF-8 is always available, so this branch only satisfies
                                        // the checked exception declared by URLEncoder.encode.
                                        e.printStackTrace();
                                    }
                                    MobclickAgent.onEvent(getContext(), "click_help");
                                    break;
                            }
                        }
                    });
                }
                container.addView((View) item);
            }
            return item;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All views are bound before loadAdBanner, updateVipView and the receivers run, because
        // each of them writes to these fields.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_tab_04, container, false);
        avatarView = rootView.findViewById(R.id.loginPhoto);
        nameText = rootView.findViewById(R.id.loginText);
        introText = rootView.findViewById(R.id.loginTextTip);
        vipCenterText = rootView.findViewById(R.id.tvVipCenter);
        vipCenterIntroView = rootView.findViewById(R.id.tvVipCenterIntro);
        vipTextIcon = rootView.findViewById(R.id.loginTextVip);
        vipOutdateText = rootView.findViewById(R.id.vip_outdate);
        vipGroupView = rootView.findViewById(R.id.vipGroup);

        rootView.findViewById(R.id.myForumsStarGroup).setOnClickListener(this);
        rootView.findViewById(R.id.myForumsCollectedGroup).setOnClickListener(this);
        rootView.findViewById(R.id.myFollowedGroup).setOnClickListener(this);
        rootView.findViewById(R.id.myForumsGroup).setOnClickListener(this);
        rootView.findViewById(R.id.sns2_mine_theme).setOnClickListener(this);
        rootView.findViewById(R.id.sns2_mine_settings).setOnClickListener(this);
        rootView.findViewById(R.id.my_service_banner).setOnClickListener(this);

        myFollowedCountText = rootView.findViewById(R.id.myFollowedCount);
        myForumsCollectedCountText = rootView.findViewById(R.id.myForumsCollectedCount);
        myForumStarCountText = rootView.findViewById(R.id.myForumStarCount);
        myForumsCountText = rootView.findViewById(R.id.myForumsCount);
        viewPager = rootView.findViewById(com.quarero.app.dr.ark.R.id.viewPager);
        circleIndicator = rootView.findViewById(R.id.circleIndicator);

        // Slows page changes to a 350 ms accelerate-decelerate scroll; the scroller has to be
        // attached before the adapter is set.
        ViewPagerScroller scroller = new ViewPagerScroller(mContext, new AccelerateDecelerateInterpolator());
        scroller.setScrollDuration(350);
        scroller.setViewPagerScroll(viewPager);
        viewPager.setAdapter(new ToolItemPagerAdapter());
        viewPager.setOffscreenPageLimit(100);
        circleIndicator.setViewPager(viewPager);
        // Must be bound before loadAdBanner, which reads its width for the ad size and puts the ad
        // view inside it.
        adContainer = rootView.findViewById(R.id.fl_ad_container);
        loadAdBanner();
        updateVipView();
        registerVipUpdateReceiver();
        registerPushReceiver();
        // Paired with the unregister in onDestroyView; onMessageEvent only receives events while
        // the view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.loginPhotoGroup).setOnClickListener(this);
        nameText.setOnClickListener(this);
        vipCenterText.setOnClickListener(this);
        vipCenterIntroView.setOnClickListener(this);
        // The trace receiver is registered here but released only in onDestroy, so it outlives a
        // destroyed view; it null-checks traceNoticeView for that reason.
        registerStatusReceiver();
    }

    /**
     * Creates a fresh ad view sized to the container, replaces whatever the container held and
     * starts a load. Load failures are only logged, and the other listener callbacks do nothing.
     */
    private void loadAdBanner() {
        adView = new AdView(getActivity());
        adView.setAdSize(getBannerAdSize());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                LogUtils.e("banner: 加载失败.", adError);
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // 设置AdRequest的Extras
        Bundle extras = new Bundle();
        // These network extras ask for a banner that collapses toward the bottom. Each load gets a
        // new random request id, so every call to this method counts as a separate collapsible
        // request.
        extras.putString("collapsible", "bottom");
        extras.putString("collapsible_request_id", UUID.randomUUID().toString());
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(
                                AdMobAdapter.class, extras).build();
        // 开始加载广告
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. Called from
     * onCreateView, the container has not been laid out and reports 0, so the screen width is used
     * instead. Example: a width of 1080 px at density 2.75 gives 392.7, which truncates to 392 dp.
     */
    private AdSize getBannerAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                getActivity(), adWidth);
    }

    /**
     * Each push broadcast carries a "position" extra that picks which badge to reveal.
     */
    private void registerPushReceiver() {
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to -1, which matches no case, so the broadcast is
                // ignored. Badges are only ever made visible here, never hidden.
                int position = intent.getIntExtra("position", -1);
                switch (position) {
                    case 0:
                        if (pushNoticeView0 != null) pushNoticeView0.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        if (pushNoticeView1 != null) pushNoticeView1.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(pushReceiver, new IntentFilter(ACTION_NEW_PUSH_MSG));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TokenInvalidNeedUpdateEvent event) {
        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterStatusReceiver();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view fields go stale, so a token event cannot reach
        // refreshUserInfo while no view exists.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        unregisterVipUpdateReceiver();
        if (pushReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
        if (adView != null) {
            // Destroying the ad view releases its resources; the field is then nulled so a later
            // check sees no ad.
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Runs on every resume and on every token-invalid event. A logged-in user gets the stored
     * name, introduction and avatar, followed by a network refresh of the counts. A logged-out
     * user gets a login prompt, the default avatar and "-" in every count. In both cases it then
     * loads point-account data and re-checks the trace state.
     */
    private void refreshUserInfo() {
        if (UserManage.getInstance().isLogin()) {
            vipGroupView.setVisibility(View.VISIBLE);

            nameText.setText(UserManage.getInstance().getUser().nickName);
            introText.setText(UserManage2.getInstance().getUserIntroduction());
            String logo = UserManage.getInstance().getUserLogo();
            // An empty or null logo keeps the avatar already shown, so a logged-in user without a
            // logo may still see the previous image.
            if (logo != null && (!logo.equals(""))) {
                Glide.with(getActivity())
                        .load(buildGlideUrl(logo))
                        .transform(new GlideCircleTransform(getActivity()))
                        .placeholder(R.drawable.sns2_forum_head)
                        .error(R.drawable.sns2_forum_head).into(avatarView);
            }
            loadMineInfo();
        } else {
            vipGroupView.setVisibility(View.GONE);

            nameText.setText(getString(R.string.at_once_login));
            introText.setText("点击登录，精彩永不消失");
            avatarView.setImageResource(R.drawable.sns2_forum_head);
            myForumsCountText.setText("-");
            myForumStarCountText.setText("-");
            myFollowedCountText.setText("-");
            myForumsCollectedCountText.setText("-");
        }
        loadAccountInfo();
        resetTraceNotice();
    }

    @Nullable
    private GlideUrl buildGlideUrl(String s) {
        if (TextUtils.isEmpty(s)) return null;
        return new GlideUrl(s, new LazyHeaders.Builder()
                .addHeader("Referer", "*.service.example")
                .build());
    }

    /**
     * On success, fills the four counters and stores a new User built from the returned
     * introduction and nickname. The introduction text is then re-read from UserManage2 rather
     * than taken straight from the response. On failure, the base callback's handling runs first,
     * then every counter falls back to "-".
     */
    private void loadMineInfo() {
        ApiManagerMG.getInstance().mineInfo(new ApiCallback<MineInfoResponse>(mContext) {
            @Override
            public void onSuccess(MineInfoResponse rs) {
                myFollowedCountText.setText(String.valueOf(rs.getFollowCount()));
                myForumStarCountText.setText(String.valueOf(rs.getPreferenceCount()));
                myForumsCountText.setText(String.valueOf(rs.getOpuCount()));
                myForumsCollectedCountText.setText(String.valueOf(rs.getCollectionCount()));

                User user = new User();
                user.introduction = rs.getUserIntroduce();
                user.nickName = rs.getNickName();
                UserManage2.getInstance().saveUser(user);
                introText.setText(UserManage2.getInstance().getUserIntroduction());
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                myForumStarCountText.setText("-");
                myFollowedCountText.setText("-");
                myForumsCollectedCountText.setText("-");
                myForumsCountText.setText("-");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * A logged-in user's name is used directly as the point-account key. A logged-out user first
     * needs an account lookup, which then feeds loadUserPoint.
     */
    private void loadAccountInfo() {
        if (UserManage.getInstance().isLogin()) {
            loadUserPoint(UserManage.getInstance().getUserName());
        } else {
            loadAcctInfo();
        }
    }

    private void unregisterStatusReceiver() {
        // Unregistering a receiver that was never registered is harmless with
        // LocalBroadcastManager, so registerStatusReceiver can call this first.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(traceStatusReceiver);
    }

    private void unregisterVipUpdateReceiver() {
        if (vipUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(vipUpdateReceiver);
            vipUpdateReceiver = null;
        }
    }

    /**
     * 更新VIP信息
     */
    private void updateVipView() {
        // The name color and VIP icon are set first, even for logged-out users; the rest of this
        // method only handles the VIP-only views.
        UserManage.getInstance().setVipTextColorAndIconShow(nameText, vipTextIcon);
        if (UserManage.getInstance().isLogin() && UserManage.getInstance().isVIP()) {
            vipCenterIntroView.setVisibility(View.GONE);
            UserVipInfo.VipInfo vipInfo = UserManage.getInstance().getVipInfo();
            // Less than 30 days left (30 × 24 × 3600 × 1000 = 2,592,000,000 ms), including an end
            // time already passed, shows the about-to-expire text. Example: an end time 10 days
            // ahead gives 864,000,000 ms, under the limit, so the warning appears. An end time 45
            // days ahead shows the formatted date.
            if (vipInfo.endTime - System.currentTimeMillis() < 30 * 24 * 3600 * 1000L) { // 小于月
                vipOutdateText.setText("会员即将到期");
            } else {
                // Only ASCII letters are pattern letters in SimpleDateFormat, so the leading
                // Chinese characters are printed as literal text before a date such as 2031.05.09.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("有效期至yyyy.MM.dd", Locale.CHINA);
                String endTime = simpleDateFormat.format(new Date(vipInfo.endTime));
                vipOutdateText.setText(endTime);
            }
            vipOutdateText.setVisibility(View.VISIBLE);
            vipCenterText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the expiry line's space in the layout, while the
            // VIP-center entry is removed and the intro entry shown in its place.
            vipOutdateText.setVisibility(View.INVISIBLE);
            vipCenterText.setVisibility(View.GONE);
            vipCenterIntroView.setVisibility(View.VISIBLE);
        }
    }

    private void registerStatusReceiver() {
        unregisterStatusReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(traceStatusReceiver, new IntentFilter(TRACE_STATUS_PONG_ACTION));
    }

    /**
     * Hides the badge and stops its blinking, then pings the trace service. The badge comes back
     * only if a pong reports running=true. With no reply, the badge stays hidden.
     */
    private void resetTraceNotice() {
        if (traceNoticeView != null) {
            traceNoticeView.clearAnimation();
            traceNoticeView.setVisibility(View.GONE);
        }
        Intent pingIntent = new Intent(TRACE_STATUS_PING_ACTION);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(pingIntent);
    }

    private Handler handler = new Handler();

    private BroadcastReceiver traceStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as not running.
            boolean isRunning = intent.getBooleanExtra("running", false);

            if (isRunning) {
                // Fades from full opacity to 10% over one second and back again in reverse, giving
                // a two-second blink that repeats until clearAnimation runs.
                AlphaAnimation animation = new AlphaAnimation(1, 0.1f);
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
                animation.setRepeatMode(Animation.REVERSE);

                if (traceNoticeView != null) {
                    traceNoticeView.setVisibility(View.VISIBLE);
                    traceNoticeView.startAnimation(animation);
                }
            } else {
                if (traceNoticeView != null) {
                    traceNoticeView.clearAnimation();
                    traceNoticeView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginText:
            case R.id.loginPhotoGroup:
                // The same tap opens the profile page when logged in and the login route
                // otherwise; the analytics event is logged in both cases.
                if (UserManage.getInstance().isLogin()) {
                    Small.openUri("login/myInfo", getActivity());
                } else {
                    Small.openUri("login/main", getActivity());
                }
                MobclickAgent.onEvent(getContext(), "click_entrance_login");
                break;
            case R.id.myForumsStarGroup:
                // isLoginCheckAndJump is the gate here: the target screen opens only when it
                // returns true.
                if (UserManage.getInstance().isLoginCheckAndJump(mContext))
                    MyForumSelectedActivity.startActivity(mContext);
                break;
            case R.id.myForumsCollectedGroup:
                if (UserManage.getInstance().isLoginCheckAndJump(mContext))
                    MyCollectedActivity.startActivity(mContext);
                break;
            case R.id.myFollowedGroup:
                if (UserManage.getInstance().isLoginCheckAndJump(mContext))
                    MyFollowedActivity.startActivity(mContext);
                break;
            case R.id.myForumsGroup:
                // This entry checks isLogin and opens the login route itself instead of using
                // isLoginCheckAndJump.
                if (UserManage.getInstance().isLogin())
                    MyForumsActivity.startActivity(mContext);
                else
                    Small.openUri("login/main", getActivity());
                break;
            case R.id.sns2_mine_theme:
                // The theme screen needs both a login and VIP status; a logged-in user without VIP
                // is sent to the VIP page.
                if (UserManage.getInstance().isLoginCheckAndJump(mContext)) {
                    if (UserManage.getInstance().isVIP()) {
                        Intent skinIntent = new Intent(getActivity(), SkinActivity.class);
                        startActivity(skinIntent);
                        MobclickAgent.onEvent(getContext(), "click_theme");
                    } else
                        Small.openUri("main/vip", mContext);
                }
                break;
            case R.id.sns2_mine_settings:
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                MobclickAgent.onEvent(getContext(), "click_personal_center_setting");
                break;
            case R.id.tvVipCenter:
                Small.openUri("main/vip", mContext);
                MobclickAgent.onEvent(getContext(), "click_vip_privilege");
                break;
            case R.id.tvVipCenterIntro:
                Small.openUri("main/vip", mContext);
                MobclickAgent.onEvent(getContext(), "click_vip_introduce");
                break;
            case R.id.my_service_banner:
                String bannerUrl = "http://community.service.example/app/services/?id=41";
                // The link is opened as an external page only when it passes the HTTP check.
                if (TimaUriKit.isHTTP(bannerUrl))
                    TimaUriKit.openLink(getActivity(), "EXTERNAL", bannerUrl);
                break;
        }
    }

    /**
     * 获取用户积分账户对应的积分值
     *
     * @param userPhoneNumberOrIMEI 用户手机号或IMEI
     */
    private void loadUserPoint(final String userPhoneNumberOrIMEI) {
        // Skips the network call when the fragment is detached. Each callback repeats this check,
        // because the fragment may have been detached while the request was running.
        if (!isAdded()) return;

        String imei = QyManager.getIMEI(mContext);
        // The device IMEI is sent together with the caller's key, which is the user name when
        // logged in and the account lookup result (possibly null) otherwise.
        QyApiManager.getUserPoint(mContext, imei, userPhoneNumberOrIMEI, new QyApiManager.UserPointListener() {
            @Override
            public void onSuccess(String haveScore, String noScore, String url1) {
                if (!isAdded()) return;
                // Only the rebuilt URL is kept; both score values go unused here.
                acctNo = QyApiManager.rebuildUrl(url1);
            }

            @Override
            public void onFailed(String code, String errMsg) {
                if (!isAdded()) return;
            }
        });
    }

    /**
     * 获取imei对应的积分值
     */
    private void loadAcctInfo() {
        // Either outcome leads to loadUserPoint: success passes the returned value, and failure
        // passes null, so a point lookup is always attempted.
        QyApiManager.getAcctInfo(mContext, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String url2) {
                loadUserPoint(url2);
            }

            @Override
            public void onFailed(String code, String message) {
                loadUserPoint(null);
            }
        });
    }
}
