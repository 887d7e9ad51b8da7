/*
 * Drives the app's home screen: a looping banner carousel, a pager of device plugin entries plus a
 * separate entry for code "2000", shortcut tiles, a side drawer and a trace indicator. onCreate
 * binds the views and loads the device list, banners and VIP data. It also registers local
 * broadcast receivers and routes any notification URI carried by the launch intent, while
 * onNewIntent routes later ones. Device entries are merged from MappingKit and MappingCache and
 * opened as plugin activities through Small, or first patched by downloading a new library file
 * that is MD5-checked before a restart. Banner auto-scroll is a Handler runnable that onResume
 * schedules, onPause cancels and a user drag pauses, and shutdown work runs once, from whichever
 * of exitApp or onDestroy comes first.
 */
package com.quarero.carnet.m.main.app.main;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.response.GetBannerList;
import com.quarero.carnet.m.main.app.main.api.response.GetUserVipInfoResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.message.ActivityMessage;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManager;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManagerActivity;
import com.quarero.carnet.m.main.app.main.rename.AppInitializer;
import com.quarero.carnet.m.main.app.main.rename.BannerManager;
import com.quarero.carnet.m.main.app.main.rename.MappingCache;
import com.quarero.carnet.m.main.app.main.rename.MappingKit;
import com.quarero.carnet.ui.main.app.main.view.FixedDurationScroller;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.Skin;
import com.quarero.carnet.m.main.lib.common.base.SkinKit;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.network.downloader.DownloadItem;
import com.quarero.carnet.m.main.lib.common.network.downloader.Downloader;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.qiangyou.QyApiManager;
import com.quarero.carnet.qiangyou.QyManager;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.Md5Util;
import com.quarero.carnet.util.TimaUriKit;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.apkupgrade.utils.ToastUtil;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.lib.statistics.kit.MobclickAgentKit;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.wequick.small.Small;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String NOTIFICATION_OPEN_URI = "NOTIFICATION_OPEN_URI";
    private static final String TAG = "MainActivity";
    /**
     * Request code passed to LitePermissions; its result comes back through
     * onRequestPermissionsResult.
     */
    private static final int CODE_CHECK_PERMISSIONS = 100;
    /**
     * Holds the same value, 100, as CODE_CHECK_PERMISSIONS; onActivityResult matches this one and
     * re-runs checkPermissions, while onRequestPermissionsResult matches the other.
     */
    private static final int WIFI_REQUEST_CODE = 100;
    private static final int LOGIN_REQUSET_CODE = 665;
    private static final int PLUGIN_ADD_CODE = 666;
    /**
     * Plugin manager opened from the add-device card; on return the list is rebuilt with true, so
     * the one-time add-more popup may appear.
     */
    private static final int PLUGIN_ADD_MAIN_CODE = 667;
    private Context context;
    /**
     * Device entries shown in the DR pager, with the code "2000" entry taken out; reassigned by
     * every refreshDrList call and read by the arrows and the next button.
     */
    private List<MappingInfo> mappingInfos;

    /**
     * The entry with code "2000", kept apart from mappingInfos and opened from vtImage and vtName;
     * null when no such entry exists.
     */
    private MappingInfo vtInfo;
    /**
     * Milliseconds between automatic banner page advances.
     */
    private static final long BANNER_DELAY = 5000;
    /**
     * Main-thread Handler created in onCreate; it carries only bannerRunnable.
     */
    private Handler handler;
    private String pendingUri;
    /**
     * Built on first registration and reused, so registerCommandReceiver can run again without
     * creating a new instance.
     */
    private BroadcastReceiver commandReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        handler = new Handler();
        // Fills MappingCache before refreshDrList, since mergeMappingInfos looks each device code
        // up in that cache.
        MappingCache.refreshMappings(this);

        // Views must be bound before refreshDrList, which sets their visibility and adapters.
        initViews();
        // true lets a launch with at least one device show the add-more popup, once.
        refreshDrList(true);
        // The helper must exist before checkPermissions, which may call
        // helper.onPermissionsChecked right away.
        helper = new MainHelper(this);
        helper.onCreate();
        checkPermissions();
        // Adds the navigation fragment once here; later device changes replace it with a fresh
        // instance.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.navigationLayout, new MainNavigationFragment())
                .commit();
        // Both actions go to componentReceiver: the push action refreshes unread markers, the
        // plugin action rebuilds the device list and navigation.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG");
        filter.addAction("com.quarero.main.plugin.refresh.LOCAL_BROADCAST");
        LocalBroadcastManager.getInstance(context).registerReceiver(componentReceiver, filter);

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.quarero.carnet.m.main.app.main.ACTION_SHOW_NOTICE"));

        //BIZ: 检查推送通知权限
        checkNotificationPermission();
        // Banner and VIP requests complete through callbacks; their UI work is posted back with
        // runOnUiThread.
        loadBanners();
        loadVipInfo();
        // Registered here, but a pong arrives only after onResume pings the trace service.
        registerTraceReceiver();
        // Handles a notification URI that launched the activity; later intents arrive through
        // onNewIntent.
        handleIntent(getIntent());

        registerCommandReceiver();
    }

    /**
     * Listens for the local command broadcast whose "cmd" extra is "bind_wifi" or "unbind_wifi"
     * and forwards it to WiFiUtils; any other value is only logged.
     */
    private void registerCommandReceiver() {
        if (commandReceiver == null) {
            commandReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String cmd = intent.getStringExtra("cmd");
                    Log.d(TAG, "watchTroy > cmd:" + cmd);
                    switch (cmd) {
                        case "bind_wifi":
                            // The completion runnable only logs; no further work waits for the
                            // lock.
                            WiFiUtils.getInstance().lockWiFiNetwork(new Runnable() {
                                public void run() {
                                    Log.d(TAG, "watchTroy > locakWiFiNetwork > done!");
                                }
                            });
                            break;
                        case "unbind_wifi":
                            WiFiUtils.getInstance().unLockWiFiNetwork("Troy");
                            break;
                        default:
                            Log.d(TAG, "watchTroy unknonw command:" + cmd);
                            break;
                    }
                }
            };
        }
        // Registration happens on every call, even when the receiver already existed; onDestroy
        // removes it through unregisterCommandReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver,
                new IntentFilter("TROY_ACTION"));
    }

    /**
     * Unregisters only when the receiver was ever created, since it is built lazily.
     */
    private void unregisterCommandReceiver() {
        if (commandReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        }
    }

    private void handleIntent(Intent intent) {
        Log.d(TAG, "handleMainIntent");
        if (intent == null) {
            return;
        }
        try {
            String notifiUrl = intent.getStringExtra(NOTIFICATION_OPEN_URI);
            if (!TextUtils.isEmpty(notifiUrl)) {
                parseNotifyUri(notifiUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseNotifyUri(String param) {
        Log.d(TAG, "parseNotifiParam:" + param);
        if (param.startsWith("tima://")) {
            Uri uri = Uri.parse(param);
            String host = uri.getHost();
            switch (host) {
                case "user":
                    // A logged-out user goes to login first; pendingUri keeps the target until
                    // onActivityResult sees LOGIN_REQUSET_CODE.
                    if (UserManage.getInstance().isLogin()) {
                        String userInfoUrl = "login/myInfo";
                        openPage(userInfoUrl);
                    } else {
                        //login
                        pendingUri = "login/myInfo";
                        Intent i = Small.getIntentOfUri("login/main", this);
                        startActivityForResult(i, LOGIN_REQUSET_CODE);
                    }
                    break;
                case "vip":
                    String vipUrl = "main/vip";
                    openPage(vipUrl);
                    break;
                case "msg":
                    Intent msgIntent = new Intent(this, ActivityMessage.class);
                    startActivity(msgIntent);
                    break;
                case "device":
                    // Started for a result so that returning rebuilds the device list through
                    // PLUGIN_ADD_CODE.
                    Intent pluginIntent = new Intent(this, PluginManagerActivity.class);
                    startActivityForResult(pluginIntent, PLUGIN_ADD_CODE);
                    break;
                case "trace":
                    Intent traceIntent = new Intent(this, TraceActivity.class);
                    startActivity(traceIntent);
                    break;
                case "sns":
                    String topicId = uri.getQueryParameter("id");
                    if (!TextUtils.isEmpty(topicId)) {
                        openPage("app.sns/info?topicId=" + topicId);
                    } else {
                        openPage("app.sns/main");
                    }
                    break;
                case "labs":
                    startActivity(new Intent(this, NewFuncsActivity.class));
                    break;
                case "link_in":
                    // The external URL is URL-encoded so its own query string survives as one url
                    // parameter; a missing url opens nothing.
                    String url = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Small.openUri("h5/main?mFromWitch=12&url=" + URLEncoder.encode(url, "utf-8"), this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case "link_out":
                    // Hands the raw URL to whatever app handles ACTION_VIEW; a failure to start,
                    // such as no matching app, is caught and logged.
                    String url1 = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(url1)) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case "service_h5":
                    // May be null, which openServiceH5 treats as no jump target.
                    String url2 = uri.getQueryParameter("url");
                    openServiceH5(url2);
                    break;
            }
        } else {
            openPage(param);
        }
    }


    /**
     * Builds the service page address from the configured service host and wraps it for the h5
     * plugin. With jumpUrl "x" the base becomes HOST_SERVICE + "/#/timaStar?ticket=0&jump=x";
     * jumpUrl is appended as is, and only the whole base is then encoded into the url parameter.
     * Any exception, including an encoding failure, is caught and only logged.
     */
    private void openServiceH5(String jumpUrl) {
        try {
            String baseUrl = TimaConfig.hosts().HOST_SERVICE + "/#/timaStar?ticket=0";
            if (!TextUtils.isEmpty(jumpUrl)) {
                baseUrl += "&jump=" + jumpUrl;
            }
            String url = "h5/main?mFromWitch=10&url=" + URLEncoder.encode(baseUrl, "utf-8");
            Small.openUri(url, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a Small URI and shows a short toast naming the URI when Small.openUri reports false.
     */
    protected void openPage(String uri) {
        Log.d(TAG, "openPage:" + uri);
        if (Small.openUri(uri, this)) {
            Log.d(TAG, "notifyOpen done:" + uri);
        } else {
            ToastUtils.showShort("无法打开:" + uri);
        }
    }

    /**
     * Unregistering first keeps a repeat call from leaving two registrations of the same receiver.
     */
    private void registerTraceReceiver() {
        unregisterTraceReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(traceReceiver,
                new IntentFilter("com.quarero.carnet.m.main.util.TraceService.STATUS_PONG"));
    }

    private void unregisterTraceReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(traceReceiver);
    }

    /**
     * Answers the trace service's pong: running true starts an endless pulse on traceNotice, alpha
     * 1 down to 0.1 over one second and back, while false stops it and hides the notice. A missing
     * extra counts as false.
     */
    private BroadcastReceiver traceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean running = intent.getBooleanExtra("running", false);
            if (running) {
                AlphaAnimation animation = new AlphaAnimation(1, 0.1f);
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                traceNotice.setVisibility(View.VISIBLE);
                traceNotice.startAnimation(animation);
            } else {
                traceNotice.clearAnimation();
                traceNotice.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hides the notice before pinging, so it reappears only if a pong reports the service running;
     * called from every onResume.
     */
    private void pingTraceService() {
        traceNotice.clearAnimation();
        traceNotice.setVisibility(View.GONE);
        Intent intent = new Intent("com.quarero.carnet.m.main.util.TraceService.STATUS_PING");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Requests VIP data only for a logged-in user and stores it through UserManage. A failure
     * whose returnErrCode is one of the listed codes clears the user session and toasts on the UI
     * thread. A null response, a null code or any other code changes nothing.
     */
    private void loadVipInfo() {
        if (UserManage.getInstance().isLogin()) {

            String userToken = UserManage.getInstance().getUserToken();

            ApiManager.getInstance().getUserVipInfo(userToken, new ApiCallback() {
                @Override
                public void onSuccess(Response response, boolean isCache) {
                    GetUserVipInfoResponse vipResp = (GetUserVipInfoResponse) response;
                    handleVipInfo(vipResp, isCache);
                }

                public void handleVipInfo(GetUserVipInfoResponse vipResp, boolean isCache) {
                    // A null response is logged, but nothing is saved.
                    if (vipResp != null) {
                        UserManage.getInstance().saveUserVipInfo(vipResp.userVipInfo);
                    }
                    Log.d(TAG, "loadVipInfo OK:" + vipResp);
                }

                @Override
                public void onFailed(Response response) {
                    Log.d(TAG, "loadVipInfo Failed:" + response);
                    if (response == null || response.returnErrCode == null) {
                        return;
                    }
                    switch (response.returnErrCode) {
                        case "CARNET_0001":
                        case "CARNET_0002":
                        case "CARNET_0003":
                        case "VC_0002":
                        case "VC_0003":
                        case "VC_0004":
                        case "VC_1005":
                        case "VC_1006":

                            // The listed codes end the local session; the toast is posted to the
                            // UI thread rather than shown from the callback directly.
                            UserManage.getInstance().clearUser();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, "登录已失效", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }


    /**
     * Notification-permission prompt currently on screen, or null; dismissPermissionDialog always
     * clears it.
     */
    private TimaMsgDialog msgDialog;

    /**
     * Prompts for notification access only while the stored decline count is below five. Enabled
     * notifications reset the count to 0, and each Cancel raises it by one. With a count of 4 the
     * dialog still shows, and one more Cancel stores 5; after that no prompt appears until
     * notifications are enabled and the count resets. The dialog is not cancelable, so one of its
     * two buttons must close it.
     */
    private void checkNotificationPermission() {
        final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        int disableCount = pref.getInt("disable_notify_count", 0);
        boolean isNotifyEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (isNotifyEnabled) {//通知已打开, 清除提示信息
            pref.edit().putInt("disable_notify_count", 0).apply();
        } else if (disableCount < 5) {
            // Closes any earlier prompt so only one is shown.
            dismissPermissionDialog();
            msgDialog = new TimaMsgDialog.Builder(this)
                    .setMsg("通知权限")
                    .setSubMsg("示例车联需要通知权限才能正常使用全部功能，请开启通知权限")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openNotificationSettings();
                            dismissPermissionDialog();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // disableCount is the value read before the dialog opened, so the
                            // stored count rises by exactly one per Cancel.
                            pref.edit().putInt("disable_notify_count", disableCount + 1).apply();
                            dismissPermissionDialog();
                        }
                    }).create();
            msgDialog.setCancelable(false);
            msgDialog.show();
        }


    }

    /**
     * Dismisses the dialog only if it is showing, but clears the reference in every case.
     */
    private void dismissPermissionDialog() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
        msgDialog = null;
    }

    /**
     * Opens the system app-details screen for the package name given below; if starting it throws,
     * a toast asks the user to use the phone's settings instead.
     */
    public void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", "com.quarero.carnet.m.main", null);
            intent.setData(uri);
            startActivity(intent);
            ToastUtils.showShort("请打开示例车联通知开关");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("请通过手机设置打开示例车联通知权限");
        }
    }

    /**
     * Hides the top banner in landscape and shows it otherwise; called from onResume and after
     * configuration changes.
     */
    private void updateTopBannerVisibility() {
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape) {
            topBannerView.setVisibility(View.GONE);
        } else {
            topBannerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTopBannerVisibility();
    }

    /**
     * Spacer that applySkin sizes to the system status bar height and tints from the skin.
     */
    private View fakeStatusBar;
    private View topBannerView;

    private ViewPager bannerViewPager;
    private LinearLayout bannerDotLayout;

    private View bannerDefault;
    /**
     * Holds the padded banner list; its count drives the dots, the loop reset and the auto-scroll.
     */
    private BannerPagerAdapter bannerAdapter;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;

    private ImageButton meButton;


    /**
     * Pulsing indicator shown while the trace service reports running; tapping it opens
     * TraceActivity.
     */
    private View traceNotice;

    private RelativeLayout msgLayout;
    private ImageView msgNewIcon;
    /**
     * Visible only while QyManager.isQyClose is false, which refreshDrList decides.
     */
    private LinearLayout qyLayout;
    private LinearLayout onRoadLayout;
    private LinearLayout serviceLayout;
    private LinearLayout newFuncLayout;
    private ImageView qyIcon;

    /**
     * Shown instead of deviceLayout when there are no device entries at all.
     */
    private LinearLayout addDeviceLayout;
    private LinearLayout topBgLayout;
    private View addDrView;
    private View addVtView;

    private LinearLayout deviceLayout;
    private ViewPager drViewPager;
    /**
     * Null until the first refresh with at least one entry in mappingInfos; each later such
     * refresh replaces it.
     */
    private DrPagerAdapter drAdapter;
    private ImageView drPreviousButton;
    private ImageView drNextButton;
    private View drLayout;
    private View vtLayout;

    private ImageView vtImage;
    private TextView vtName;
    private View pluginIcon;

    /**
     * Binds every view, sends their clicks to this activity's onClick, and sets up the drawer
     * toggle, the DR pager and the banner pager. Banners start hidden behind the default view with
     * no dots until loadBanners delivers data.
     */
    private void initViews() {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        topBannerView = findViewById(R.id.main_top_banner);
        bannerViewPager = findViewById(R.id.banner_view_pager);
        bannerDotLayout = findViewById(R.id.banner_dot);
        bannerDefault = findViewById(R.id.banner_default);
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);

        meButton = (ImageButton) findViewById(R.id.me_button);
        traceNotice = findViewById(R.id.trace_notice);
        msgLayout = (RelativeLayout) findViewById(R.id.rl_msg);

        msgNewIcon = (ImageView) findViewById(R.id.ivMsgNew);
        qyLayout = (LinearLayout) findViewById(R.id.llQy);
        onRoadLayout = (LinearLayout) findViewById(R.id.llOnRoad);
        serviceLayout = (LinearLayout) findViewById(R.id.llService);
        newFuncLayout = (LinearLayout) findViewById(R.id.llNewFunc);
        qyIcon = (ImageView) findViewById(R.id.ivQyIcon);

        addDeviceLayout = (LinearLayout) findViewById(R.id.addDeviceLayout);
        topBgLayout = (LinearLayout) findViewById(R.id.top_bg);
        addDrView = findViewById(R.id.addDR);
        addVtView = findViewById(R.id.addVT);

        deviceLayout = (LinearLayout) findViewById(R.id.deviceLayout);
        drViewPager = (ViewPager) findViewById(R.id.drViewPager);
        drPreviousButton = (ImageView) findViewById(R.id.drPrevious);
        drNextButton = (ImageView) findViewById(R.id.drNext);
        drLayout = findViewById(R.id.rlDR);
        vtLayout = findViewById(R.id.rlVT);
        vtImage = (ImageView) findViewById(R.id.vtImage);
        vtName = (TextView) findViewById(R.id.vtName);
        pluginIcon = findViewById(R.id.plugin_icon);

        // The drawable must be an AnimationDrawable for the cast below; it is started once here.
        qyIcon.setImageResource(R.drawable.anim_qy_icon);
        ((AnimationDrawable) qyIcon.getDrawable()).start();

        setSupportActionBar(toolbar);
        // Both description resource ids are 0. The subclass dismisses the add-more popup once the
        // drawer is more than 15 percent open, so the hint does not float over the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                0,
                0) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                Log.d(TAG, "onDrawerSlide " + slideOffset);
                if (slideOffset > 0.15) {
                    if (addMorePopup != null && addMorePopup.isShowing()) {
                        addMorePopup.dismiss();
                    }
                }
            }
        };
        drawerLayout.addDrawerListener(toggle);


        traceNotice.setOnClickListener(this);

        meButton.setOnClickListener(this);

        msgLayout.setOnClickListener(this);
        qyLayout.setOnClickListener(this);
        onRoadLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        newFuncLayout.setOnClickListener(this);

        addDrView.setOnClickListener(this);
        addVtView.setOnClickListener(this);
        drPreviousButton.setOnClickListener(this);
        drNextButton.setOnClickListener(this);

        vtImage.setOnClickListener(this);
        vtName.setOnClickListener(this);

        pluginIcon.setOnClickListener(this);
        // Arrows are refreshed on every scroll callback, so their dimmed state follows the page
        // during a swipe.
        drViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateDrArrows();
            }
        });

        // Page changes of the DR pager use this scroller, set to 350 ms with an
        // accelerate-decelerate curve.
        FixedDurationScroller scroller = new FixedDurationScroller(this, new AccelerateDecelerateInterpolator());
        scroller.setDuration(350);
        scroller.attachToPager(drViewPager);

        bannerAdapter = new BannerPagerAdapter();
        // The carousel list is padded as [last, b1 .. bn, first]. Landing on a padding page
        // records resetPosition. When scrolling goes idle the pager jumps without animation to the
        // matching real page, so the loop looks endless.
        bannerViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Page to jump to once scrolling goes idle, or -1 for none.
            int resetPosition = -1;
            // Set only by a user drag, so idle restarts auto-scroll only after the user paused it.
            boolean wasScrolling = false;

            @Override
            public void onPageSelected(int position) {
                // Cleared on every selection so a stale jump target from an earlier padding page
                // is not used.
                resetPosition = -1;
                int count = bannerAdapter.getCount();
                int dotPosition;
                // Trace with three banners: count is 5, with pages 0 to 4. Page 0 is the copy of
                // the last banner, so dotPosition is 3 and the jump target is page 3. Page 4 is
                // the copy of the first, giving dotPosition 1 and target page 1, while page 2
                // keeps dotPosition 2. The dot index is dotPosition minus 1, giving dots 2, 0 and
                // 1.
                if (position == 0) {//第1页
                    dotPosition = count - 2;
                    resetPosition = dotPosition;
                } else if (position == count - 1) {//最后一页
                    dotPosition = 1;
                    resetPosition = dotPosition;
                } else {
                    dotPosition = position;
                }

                updateBannerDot(dotPosition - 1);
                // A padding copy is the same object as its real page, so its displayMarked flag
                // stops a second report.
                GetBannerList.Banner banner = bannerAdapter.banners.get(position);
                markBannerDisplayed(banner);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // The jump happens only at idle, after the slide onto the padding page has
                        // finished.
                        if (resetPosition != -1) {
                            bannerViewPager.setCurrentItem(resetPosition, false);
                        }
                        if (wasScrolling) {
                            wasScrolling = false;
                            scheduleBannerScroll();
                        }
                        break;
                    // A drag stops the timer; it is restarted at the next idle.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        wasScrolling = true;
                        cancelBannerScroll();
                        break;
                }

            }
        });
        bannerViewPager.setAdapter(bannerAdapter);
        // The default view stays visible until a non-empty banner list arrives.
        bannerDefault.setVisibility(View.VISIBLE);
        clearBannerDots();
        bannerViewPager.setVisibility(View.GONE);
    }

    /**
     * Reports each banner object as displayed once; displayMarked on the object suppresses
     * repeats. The false argument separates this display report from the click report made with
     * true in onBannerClick.
     */
    private void markBannerDisplayed(GetBannerList.Banner banner) {
        if (banner == null) {
            return;
        }
        if (!banner.displayMarked) {
            Log.d(TAG, "Marking Banner:" + banner.id);
            banner.displayMarked = true;
            BannerManager.getInstance().markBanner(false, banner.id);
        }
    }

    /**
     * Builds one dot per real banner, which is the adapter count minus the two padding pages. With
     * a single banner the adapter has no padding, so count is -1 and the dots stay hidden. With
     * several, the pager starts on page 1, the first real banner.
     */
    private void setupBannerDots() {
        int count = bannerAdapter.getCount() - 2;
        if (count > 1) {
            LayoutInflater inflater = LayoutInflater.from(this);
            bannerDotLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                View dotView = inflater.inflate(R.layout.banner_dot_item, bannerDotLayout, false);
                bannerDotLayout.addView(dotView);
            }
            bannerDotLayout.setVisibility(View.VISIBLE);
            // Without animation, so the first real banner shows at once instead of sliding in from
            // the padding copy.
            bannerViewPager.setCurrentItem(1, false);
        } else {
            bannerDotLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the dot at position and resets the others; a position at or past the dot count
     * leaves every dot unchanged. Each child must be an ImageView, as setupBannerDots inflates
     * them.
     */
    private void updateBannerDot(int position) {
        int count = bannerDotLayout.getChildCount();
        if (position < count) {
            for (int i = 0; i < count; i++) {
                ImageView iv = (ImageView) bannerDotLayout.getChildAt(i);
                iv.setImageResource(position == i ? R.drawable.banner_dot_selected : R.drawable.banner_dot_normal);
            }
        }
    }

    private void clearBannerDots() {
        bannerDotLayout.removeAllViews();
        bannerDotLayout.setVisibility(View.GONE);
    }

    /**
     * Advances one page and reschedules itself, wrapping to 0 past the last page. With padding,
     * the step onto the last page, a copy of the first, triggers the idle reset to page 1 in the
     * page listener, so the wrap to 0 is reached only if that reset did not happen.
     */
    private Runnable bannerRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            int currentItem = bannerViewPager.getCurrentItem();
            currentItem++;
            int count = bannerAdapter.getCount();
            currentItem = currentItem >= count ? 0 : currentItem;
            try {
                // Any exception from the pager is logged so the rescheduling below still runs.
                bannerViewPager.setCurrentItem(currentItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            scheduleBannerScroll();
        }
    };

    /**
     * Removes any pending advance before posting, so repeated calls from onResume, the page
     * listener, loadBanners and the runnable itself never queue more than one. Nothing is posted
     * when there are fewer than two pages.
     */
    private synchronized void scheduleBannerScroll() {
        handler.removeCallbacks(bannerRunnable);
        if (bannerAdapter.getCount() > 1) {
            handler.postDelayed(bannerRunnable, BANNER_DELAY);
        }
    }

    /**
     * Called on pause, on a user drag and on a banner error.
     */
    private void cancelBannerScroll() {
        handler.removeCallbacks(bannerRunnable);
    }

    /**
     * Requests banners and applies the result on the UI thread. A list of n banners with n above 1
     * gets the last banner prepended and the first appended before reaching the adapter, so three
     * banners become five pages. A null or empty result leaves the screen unchanged; an error
     * shows the default view and stops auto-scroll.
     */
    private void loadBanners() {
        BannerManager.getInstance().requestBanners(new BannerManager.BannerListener() {
            @Override
            public void onBannerLoaded(final List<GetBannerList.Banner> banners) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (banners != null && banners.size() > 0) {
                            // Old pages are dropped before adding, so a repeated load replaces
                            // rather than appends.
                            bannerAdapter.clearBanners();
                            if (banners.size() > 1) {
                                GetBannerList.Banner bFirst = banners.get(0);
                                GetBannerList.Banner bLast = banners.get(banners.size() - 1);
                                // 首尾各加1条,方便轮播效果处理
                                banners.add(0, bLast);
                                banners.add(banners.size(), bFirst);
                            }
                            bannerAdapter.addBanners(banners);
                            bannerDefault.setVisibility(View.GONE);
                            bannerViewPager.setVisibility(View.VISIBLE);
                            // Keeps every page, padding copies included, alive offscreen.
                            bannerViewPager.setOffscreenPageLimit(banners.size());
                            // Dots are set up after the adapter holds the new list, since their
                            // count comes from it.
                            setupBannerDots();
                            scheduleBannerScroll();
                        }
                    }
                });
            }

            @Override
            public void onBannerError(String errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerViewPager.setVisibility(View.GONE);
                        bannerDefault.setVisibility(View.VISIBLE);
                        clearBannerDots();
                        cancelBannerScroll();
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("exit", false)) {
            exitApp();
        } else {
            handleIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        helper.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(componentReceiver);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if (addMorePopup != null && addMorePopup.isShowing()) {
            addMorePopup.dismiss();
        }
        dismissPermissionDialog();
        unregisterTraceReceiver();
        unregisterCommandReceiver();
    }


    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
        if (drAdapter != null) {
            // getItemPosition returns POSITION_NONE, so this rebuilds every DR page and
            // re-evaluates its red dot.
            drAdapter.notifyDataSetChanged();
        }
        updateUnreadDot();
        updateTopBannerVisibility();
        scheduleBannerScroll();
        pingTraceService();
        applySkin();
    }

    /**
     * Sizes the fake status bar to the system status bar height when that height is above 0, and
     * colours it from the skin: a light skin uses a fixed colour resource, any other uses
     * skin.status. Both top backgrounds take skin.homeRes.
     */
    private void applySkin() {

        Skin skin = SkinKit.loadSkin();
        int statusHeight = getStatusBarHeight();
        if (statusHeight > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fakeStatusBar.getLayoutParams();
            lp.height = statusHeight;
            fakeStatusBar.setLayoutParams(lp);
        }
        if (skin.light) {
            fakeStatusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.skin_0_home_status));
        } else {
            fakeStatusBar.setBackgroundColor(skin.status);
        }
        addDeviceLayout.setBackgroundResource(skin.homeRes);
        topBgLayout.setBackgroundResource(skin.homeRes);
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onPause();
        cancelBannerScroll();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            confirmExit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_button:
                drawerLayout.openDrawer(GravityCompat.START);
                MobclickAgent.onEvent(this, "click_my_center");
                break;
            case R.id.trace_notice:
                Intent intent = new Intent(this, TraceActivity.class);
                startActivity(intent);
                break;
            case R.id.addDR:
                //open plugin manager
                Intent pluginIntent = new Intent(context, PluginManagerActivity.class);
                startActivityForResult(pluginIntent, PLUGIN_ADD_MAIN_CODE);
                MobclickAgent.onEvent(this, "click_add_tachograph");
                break;
            case R.id.addVT:
                // The second listener is the confirm action: it adds the plugin with code "2000",
                // rebuilds the device list, replaces the navigation fragment so it reflects the
                // change, and announces the change.
                new AddVtDialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PluginManager.addPlugin(MainActivity.this, "2000");
                        refreshDrList(true);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.navigationLayout, new MainNavigationFragment()).commit();
                        PluginManager.notifyPluginChanged(MainActivity.this);
                    }
                }).show();
                MobclickAgent.onEvent(this, "click_add_car");
                break;
            case R.id.drPrevious:
                int position = drViewPager.getCurrentItem();
                if (position > 0) {
                    drViewPager.setCurrentItem(position - 1);
                }
                break;
            case R.id.drNext:
                // Next moves only while a later page exists; with three entries it stops at
                // position 2.
                int size = mappingInfos.size();
                position = drViewPager.getCurrentItem();
                if (position < size - 1) {
                    drViewPager.setCurrentItem(position + 1);
                }
                break;
            case R.id.vtImage:
            case R.id.vtName:
                openDr(vtInfo);
                break;
            case R.id.rl_msg:
                Intent messageIntent = new Intent(context, ActivityMessage.class);
                startActivity(messageIntent);
                MobclickAgent.onEvent(this, "click_information");

                break;

            case R.id.plugin_icon:
                Intent pluginManageIntent = new Intent(this, PluginManagerActivity.class);
                startActivityForResult(pluginManageIntent, PLUGIN_ADD_CODE);
                MobclickAgent.onEvent(this, "click_device_manager");
                break;

            case R.id.llQy:
                onQyClick();
                MobclickAgent.onEvent(this, "click_grab_oil");
                break;
            case R.id.llOnRoad:
                Small.openUri("app.sns/main", context);
                MobclickAgent.onEvent(this, "click_car_community");
                break;
            case R.id.llService:
                openServiceH5(null);
                MobclickAgent.onEvent(this, "click_service");
                break;
            case R.id.llNewFunc:
                startActivity(new Intent(this, NewFuncsActivity.class));
                MobclickAgent.onEvent(this, "click_fresh");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WIFI_REQUEST_CODE:
                checkPermissions();
                break;
            case PLUGIN_ADD_CODE:
                refreshDrList(false);
                break;
            case PLUGIN_ADD_MAIN_CODE:
                refreshDrList(true);
                break;
            case LOGIN_REQUSET_CODE:
                // pendingUri is cleared only after a successful login, so a cancelled login keeps
                // it until the next login result.
                if (UserManage.getInstance().isLogin() && !TextUtils.isEmpty(pendingUri)) {
                    openPage(pendingUri);
                    pendingUri = null;
                }
                break;
        }

        helper.onActivityResult(requestCode, resultCode, data);
        TimaUriKit.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Set once by releaseResources so shutdown work runs at most once.
     */
    private boolean destroyed = false;
    /**
     * Progress dialog of a plugin download; created, updated and dismissed only on the UI thread.
     */
    private AlertDialog updatingDialog;
    /**
     * Created on the first showLoading and reused; onDestroy dismisses and drops it.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Rebuilds the device area from MappingKit. It merges cached details, pulls the code "2000"
     * entry out into vtInfo and keeps the rest in mappingInfos. The layout then follows three
     * cases: no entries at all shows the add-device card, entries in mappingInfos show the pager
     * (full width when vtInfo is null), and vtInfo alone shows only its large tile.
     * pushMappingCache only decides whether the one-time add-more popup may appear.
     */
    private void refreshDrList(boolean pushMappingCache) {

        List<MappingInfo> infoList = MappingKit.getMappings(true);
        mergeMappingInfos(infoList);
        MappingInfo vtMapping = null;

        // Only the first "2000" entry is removed; the loop breaks right after the removal so
        // iteration does not continue over the changed list.
        for (MappingInfo info : infoList) {
            if ("2000".equals(info.code)) {
                vtMapping = info;
                infoList.remove(vtMapping);
                break;
            }
        }
        vtInfo = vtMapping;
        mappingInfos = infoList;

        final SharedPreferences preferences = getSharedPreferences("sp_upgrade_check", MODE_PRIVATE);
        boolean notNew = preferences.getBoolean("key_old_user", false);
        // The whole preference file is cleared on every refresh, so the old-user flag is read
        // once, on the first refresh after it is set, and is then gone.
        preferences.edit().clear().apply();

        // An old user with no entries at all gets the "2000" plugin added automatically.
        if (notNew && mappingInfos.size() == 0 && vtInfo == null) {
            vtInfo = PluginManager.addPlugin(context, "2000");
        }

        if (mappingInfos.size() == 0 && vtInfo == null) {
            // isQyClose is static and shared. It is set true with no entries and false with at
            // least one pager entry, and left as it was when only vtInfo exists.
            QyManager.isQyClose = true;
            addDeviceLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
            pluginIcon.setVisibility(View.GONE);
        } else {
            addDeviceLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
            pluginIcon.setVisibility(View.VISIBLE);
            if (mappingInfos.size() > 0) {
                QyManager.isQyClose = false;
                boolean isLarge = false;
                if (vtInfo != null) {
                    drLayout.setVisibility(View.VISIBLE);
                    vtLayout.setVisibility(View.VISIBLE);
                } else {
                    drLayout.setVisibility(View.VISIBLE);
                    vtLayout.setVisibility(View.GONE);
                    // Without vtInfo the pager has the row to itself, so its pages use the large
                    // image.
                    isLarge = true;
                }
                updateDrArrows();
                vtImage.setImageResource(R.drawable.button_mirroring_small);
                // A new adapter is built for each refresh over the new list.
                drAdapter = new DrPagerAdapter(this, mappingInfos);
                drAdapter.setLarge(isLarge);
                drViewPager.setAdapter(drAdapter);
            } else {
                drLayout.setVisibility(View.GONE);
                vtLayout.setVisibility(View.VISIBLE);
                vtImage.setImageResource(R.drawable.button_mirroring_large);
            }
            SharedPreferences prefs = getSharedPreferences("sp_plugin_add", MODE_PRIVATE);
            boolean showed = prefs.getBoolean("key_have_shown", false);
            // Shown once, as long as the stored key remains, and only on refreshes called with
            // true: onCreate, the add-device result and the add confirmation.
            if (!showed && pushMappingCache) {
                prefs.edit().putBoolean("key_have_shown", true).apply();
                //show tip for add devices
                toolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        showAddMorePopup();
                    }
                });
            }
        }

        qyLayout.setVisibility(QyManager.isQyClose ? View.GONE : View.VISIBLE);
    }

    /**
     * With zero or one entry both arrows hide. Otherwise both show, and then the arrow pointing
     * past an end is dimmed: the left one at position 0, the right one at the last position. With
     * three entries at position 2 only the right arrow is dimmed. A null mappingInfos counts as
     * zero.
     */
    private void updateDrArrows() {
        int size = mappingInfos != null ? mappingInfos.size() : 0;
        if (size <= 1) {
            drPreviousButton.setVisibility(View.GONE);
            drNextButton.setVisibility(View.GONE);
        } else {
            drPreviousButton.setVisibility(View.VISIBLE);
            drNextButton.setVisibility(View.VISIBLE);
            drPreviousButton.setImageResource(R.drawable.button_left);
            drNextButton.setImageResource(R.drawable.button_right);
            int position = drViewPager.getCurrentItem();
            if (position == 0) {
                drPreviousButton.setImageResource(R.drawable.button_left_none);
            } else if (position == size - 1) {
                drNextButton.setImageResource(R.drawable.button_right_none);
            }
        }
    }

    /**
     * Mirrors PushMsgKit's unread state; the null check covers calls made before initViews.
     */
    private void updateUnreadDot() {
        if (msgNewIcon != null) {
            msgNewIcon.setVisibility(PushMsgKit.hasUnreadMsg() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing for an empty link. Otherwise it records the click, trims the link and lets
     * TimaUriKit handle it as an in-app URI. Only if that declines and the link is HTTP is it
     * opened with the banner's linkType; links that are neither are ignored after being recorded.
     */
    private void onBannerClick(GetBannerList.Banner banner) {
        Log.d(TAG, "onBannerClick：" + banner.linkUrl);
        if (TextUtils.isEmpty(banner.linkUrl)) {
            Log.d(TAG, "Link is null");
            return;
        }

        BannerManager.getInstance().markBanner(true, banner.id);

        String url = banner.linkUrl.trim();
        if (TimaUriKit.checkTimaUri(url, this)) {
            return;//如果是内部的uri直接返回
        }

        if (TimaUriKit.isHTTP(url)) {
            TimaUriKit.openLink(this, banner.linkType, url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_CHECK_PERMISSIONS:
                LitePermissions.processResult(this, null, requestCode, permissions, grantResults,
                        new LitePermissions.PermissionCallbacks() {
                            @Override
                            public void onPermissionCallback(int requestCode, List<String> perms, boolean isSuccess) {
                                if (isSuccess) {
                                    exitApp();
                                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                                } else {
                                    helper.onPermissionsChecked();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Receives lifecycle calls, activity results and permission outcomes from this activity;
     * created in onCreate.
     */
    private MainHelper helper;

    /**
     * Asks for phone state, external storage and fine location under CODE_CHECK_PERMISSIONS. When
     * hasPermissions returns true the helper is told at once; otherwise the answer arrives later
     * through onRequestPermissionsResult. Also re-run after a WIFI_REQUEST_CODE result.
     */
    protected void checkPermissions() {
        if (LitePermissions.hasPermissions(this, CODE_CHECK_PERMISSIONS,
                new String[]{
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_FINE_LOCATION"
                })) {
            helper.onPermissionsChecked();
        }
    }

    /**
     * Swaps each entry that MappingCache knows by code for the cached object, carrying over
     * touchTime from the fresh entry. Every entry is then filled by PluginManager and given its
     * package. When the UpgradeManage_DR_SO preferences hold a value for that package, the entry
     * also gets the md5 and library URL stored there.
     */
    private void mergeMappingInfos(List<MappingInfo> mappings) {
        List<MappingInfo> list = new ArrayList<>();
        for (MappingInfo mapping : mappings) {
            MappingInfo pluginInfo = MappingCache.getMappingInfo(mapping.code);
            if (pluginInfo != null) {
                pluginInfo.touchTime = mapping.touchTime;
                list.add(pluginInfo);
            } else {
                list.add(mapping);
            }
        }

        final SharedPreferences preferences = getSharedPreferences("UpgradeManage_DR_SO", MODE_PRIVATE);

        for (MappingInfo pluginInfo : list) {
            PluginManager.fillPluginInfo(context, pluginInfo);
            pluginInfo.pkg = PluginManager.getPluginPackage(pluginInfo.code);
            if (pluginInfo.pkg != null) {
                String plugin = preferences.getString(pluginInfo.pkg, null);
                if (!TextUtils.isEmpty(plugin)) {
                    // 格式: md5|soUrl
                    String[] r = plugin.split("\\|");
                    if (r.length == 2) {
                        pluginInfo.md5 = r[0];
                        pluginInfo.soUrl = r[1];
                    }
                }
            }
        }
        // Written back in place so the caller's list holds the merged objects.
        mappings.clear();
        mappings.addAll(list);
    }

    /**
     * Returns true only when the plugin activity was started, and false for a null entry. While a
     * different device is connected, the user is asked to disconnect first and nothing opens. An
     * entry with a new library file is downloaded instead of opened. Otherwise the URI
     * plugin.<code>/main?code=<code> is opened, so code 1001 gives plugin.1001/main?code=1001, and
     * a failure to start shows the upgrade instructions.
     */
    private boolean openDr(MappingInfo pluginInfo) {
        if (pluginInfo == null) {
            return false;
        }

        // A code matching the connected device passes, so reopening the connected device skips
        // this prompt.
        if (DrHelper.isDVRConnected() && !pluginInfo.code.equals(DrHelper.getConnectedDVR())) {
            MappingInfo mappingInfo = MappingCache.getMappingInfo(DrHelper.getConnectedDVR());
            // Default label when the cache has no entry, or no showName, for the connected code.
            String showName = "行车记录仪";
            if (mappingInfo != null && mappingInfo.showName != null) {
                showName = mappingInfo.showName;
            }
            new TimaMsgDialog.Builder(this)
                    .setMsg(showName + "正在连接，断开连接后才能继续")
                    .setPositiveButton("断开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DrHelper.get().disConnect();
                            dialog.dismiss();
                            final TimaLoadingDialog dialog1 = new TimaLoadingDialog(MainActivity.this, "请稍等...");
                            dialog1.show();
                            // The loading dialog is dismissed after one second, whatever state the
                            // disconnect is in.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog1.dismiss();
                                }
                            }, 1000);
                        }
                    }).setNegativeButton("取消", null).show();
            MobclickAgentKit.onEvent(this, "click_tachograph_plug_in", "code", pluginInfo.code);
            return false;
        }

        if (pluginInfo.hasNewSo()) {
            //下载so文件
            downloadPlugin(pluginInfo);
        } else {
            if (openPluginUri("plugin." + pluginInfo.code + "/main?code=" + pluginInfo.code)) {
                if ("2000".equals(pluginInfo.code)) {
                    MobclickAgent.onEvent(this, "click_car_plug_in");
                } else {
                    MobclickAgentKit.onEvent(this, "click_tachograph_plug_in", "code", pluginInfo.code);
                }
                saveLastDrCode(pluginInfo.code);
                return true;
            } else {
                //warnning: need upgrade
                showUpgradeDialog(pluginInfo.code);
            }
        }
        return false;
    }

    /**
     * Remembers the last opened entry under last_dr_code_sp; code "2000" is never stored, so the
     * value keeps the last other entry.
     */
    private void saveLastDrCode(String code) {
        if ("2000".equals(code)) {
            return;
        }
        SPUtils.getInstance().put("last_dr_code_sp", code);
    }

    /**
     * Non-cancelable notice naming the plugin code; only its OK button closes it.
     */
    private void showUpgradeDialog(String code) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("插件(" + code + ")需要更新，请进行以下操作：" + "\n\n" +
                        "1.断开手机与记录仪的WIFI连接" + "\n\n" +
                        "2.确保手机可以正常上网" + "\n" + " （开启移动网络或连接正常WIFI热点）" + "\n\n" +
                        "3.重启示例车联自动完成更新")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Dismisses any earlier dialog first; both steps run through runOnUiThread and so keep their
     * order on the UI thread.
     */
    private void showUpdatingDialog(final String title, final String message) {
        dismissUpdatingDialog();
        runOnUiThread(new Runnable() {
            public void run() {
                updatingDialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Does nothing when no updating dialog exists.
     */
    private void updateDialogMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (updatingDialog != null) {
                    updatingDialog.setMessage(message);
                }
            }
        });
    }

    private void dismissUpdatingDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (updatingDialog != null) {
                    updatingDialog.dismiss();
                    updatingDialog = null;
                }
            }
        });
    }


    /**
     * Resolves the URI to an intent through Small and starts it with no transition animation.
     * Returns false when no intent is found or starting it throws, and logs which of the two
     * happened.
     */
    public boolean openPluginUri(String uri) {
        boolean done = false;
        Intent intent = Small.getIntentOfUri(uri, this);
        if (intent != null) {
            try {
                startActivity(intent);
                overridePendingTransition(0, 0);
                done = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "启动失败, uri:" + uri + ", e:" + e.getMessage());
            }
        } else {
            Log.e(TAG, "启动失败, uri:" + uri + ", Intent is null");
        }
        return done;
    }

    /**
     * Downloads the plugin's new library file straight to its bundle patch file and installs it
     * only if the MD5 matches. Any old patch file is deleted first. A failed or mismatched
     * download shows a toast and falls back to opening the current plugin. A verified one marks
     * the bundle upgraded and asks for a restart. The progress dialog opens before the download
     * starts and closes on onStop.
     */
    private void downloadPlugin(final MappingInfo pluginInfo) {
        File patchFile = Small.getBundle(pluginInfo.pkg).getPatchFile();
        if (patchFile.exists()) {
            patchFile.delete();
        }

        String name = patchFile.getAbsolutePath();
        DownloadItem item = DownloadItem.create(pluginInfo.soUrl, pluginInfo.soUrl, name, DownloadItem.STATUS.REMOTE);
        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(new Downloader.DownloaderListener() {
            @Override
            public void onStart(Downloader downloader) {
            }

            @Override
            public void onProgress(Downloader downloader) {
                // Progress text shows bytes so far over total, such as 2048/8192, and only once
                // the total is known.
                if (item.size > 0L) {
                    updateDialogMessage("正在更新:" + item.current + "/" + item.size);
                }
            }

            @Override
            public void onError(Downloader downloader) {
                // The partial file is removed so no broken patch is left in place.
                patchFile.delete();
                showDownloadFailed();
            }

            // UI work is posted to the UI thread, so this can be called from any downloader
            // callback. Opening the current plugin is tried first; if that fails or throws, the
            // upgrade instructions are shown.
            private void showDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "插件下载失败，请稍候再试！", Toast.LENGTH_SHORT).show();
                        boolean opened = false;
                        try {
                            opened = openPluginUri("plugin." + pluginInfo.code + "/main?code=" + pluginInfo.code);
                            if (opened) {
                                saveLastDrCode(pluginInfo.code);
                            } else {
                                showUpgradeDialog(pluginInfo.code);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            showUpgradeDialog(pluginInfo.code);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Downloader downloader) {
                // Case-insensitive match against the stored md5; a null md5 or a missing file
                // counts as failure.
                if (patchFile.exists() && pluginInfo.md5 != null && pluginInfo.md5.equalsIgnoreCase(Md5Util.getMD5(patchFile))) {
                    showUpgradeSuccess();
                } else {
                    showDownloadFailed();
                }
            }

            @SuppressLint("ApplySharedPref")
            private void showUpgradeSuccess() {
                Small.setBundleUpgraded(pluginInfo.pkg, true);
                // commit, not apply, writes the removal synchronously before a restart can end the
                // process.
                getSharedPreferences("UpgradeManage_DR_SO", MODE_PRIVATE).edit().remove(pluginInfo.pkg).commit();
                // Clearing both fields drops the pending upgrade from this in-memory entry as
                // well.
                pluginInfo.soUrl = null;
                pluginInfo.md5 = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("插件已经更新，重启生效!")
                                .setCancelable(false)
                                .setPositiveButton("重启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        restartApp();
                                    }
                                })
                                .show();
                    }
                });
            }

            @Override
            public void onStop(Downloader downloader) {
                // Closes the progress dialog when the downloader stops.
                dismissUpdatingDialog();
            }
        });
        // Shown before start so that progress messages have a dialog to update.
        showUpdatingDialog("请稍候", "正在更新...");
        downloader.start();
    }

    @SuppressLint("ApplySharedPref")
    private void restartApp() {
        SharedPreferences preferences = getSharedPreferences("REBOOT", MODE_PRIVATE);
        preferences.edit().putBoolean("reboot", true).commit();

        // API 28 以上提示手动重启
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("由于系统限制，请稍后手动启动程序")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            return;
        }

        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        Small.wrapIntent(intent);
        PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (mgr != null) {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        } else {
            Toast.makeText(context, "请重新启动程序！", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * OK ends the app through exitApp; cancel only closes the dialog.
     */
    public void confirmExit() {
        new TimaMsgDialog.Builder(this).setMsg(R.string.exit_app)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitApp();
            }
        }).create().show();
    }

    /**
     * Synchronized and guarded by destroyed, so the two shutdown broadcasts, the net-bridge one
     * and the disconnect happen once, whether exitApp or onDestroy arrives first.
     */
    private synchronized void releaseResources() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        stopQqMusic();
        disconnectDvr();
        disableNetBridge();
    }

    /**
     * Releases resources before finishing, so onDestroy later finds destroyed already set.
     */
    private void exitApp() {
        releaseResources();
        finish();
        MobclickAgent.onEvent(this, "exit_app");
    }

    private void disconnectDvr() {
        if (DrHelper.isDVRConnected()) {
            DrHelper.get().disConnect();
        }
    }

    /**
     * Explicit broadcast to a named receiver component inside this app's own package.
     */
    private void disableNetBridge() {
        Intent intent = new Intent("com.quarero.lib.netbridge.disable");
        intent.setComponent(new ComponentName(getPackageName(), "com.quarero.lib.netbridge.NetBridgeReceiver"));
        sendBroadcast(intent);
    }

    /**
     * Implicit broadcast; any receiver registered for this action may respond.
     */
    private void stopQqMusic() {
        Intent intentVt = new Intent();
        intentVt.setAction("com.quarero.carnet.m.vt.qqmusic.STOP_PLAY_ACTION");
        sendBroadcast(intentVt);
    }

    /**
     * A logged-in user enters with the user name as account; otherwise an account number is
     * fetched first.
     */
    private void onQyClick() {

        if (UserManage.getInstance().isLogin()) {
            enterQyH5(UserManage.getInstance().getUserName());
        } else {
            fetchQyAcctInfo();
        }
    }

    /**
     * Shows loading, asks QyApiManager for the index page for this account and the first mapping
     * code, then opens the result in the h5 plugin. Every "bind" in the returned URL becomes
     * "grabRecord" before the URL is rebuilt and encoded. Both outcomes hide loading, and failure
     * also shows a toast; accountNo may be null.
     */
    private void enterQyH5(final String accountNo) {
        showLoading();
        String plugin = MappingKit.getFirstMappingCode();
        QyApiManager.getIndexPage(context, accountNo, plugin, new QyApiManager.IndexPageListener() {
            @Override
            public void onSuccess(String newUrl) {
                hideLoading();
                newUrl = newUrl.replace("bind", "grabRecord");//替换成抢油记录
                try {
                    newUrl = "h5/main?url=" + URLEncoder.encode(QyApiManager.rebuildUrl(newUrl), "utf-8");
                    Small.openUri(newUrl, context);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.d(TAG, "getPetrolIndexPage onFailed errorCode: " + errorCode + " errorMsg: " + errorMsg);
                hideLoading();
                ToastUtil.showToast(context, getString(R.string.qy_enter_fail));
            }
        });
    }

    /**
     * A fetched account number goes on to enterQyH5. On failure the error code is parsed as an
     * int: a negative value ends with a toast, while zero, a positive value or an unparsable code
     * (left at 0) still calls enterQyH5 with a null account. Loading stays shown across the
     * hand-off, since enterQyH5 shows the same reused dialog again.
     */
    private void fetchQyAcctInfo() {
        showLoading();
        QyApiManager.getAcctInfo(context, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String accountNo) {
                Log.d(TAG, "getAcctInfo onSuccess acctNo: " + accountNo);
                enterQyH5(accountNo);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.d(TAG, "getAcctInfo onFailed errorCode: " + errorCode + " errorMsg: " + errorMsg);
                int code = 0;
                try {
                    code = Integer.parseInt(errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (code < 0) {
                    hideLoading();
                    ToastUtil.showToast(context, getString(R.string.qy_enter_fail));
                } else {
                    enterQyH5(null);
                }
            }
        });
    }

    /**
     * Runs on the UI thread and reuses one dialog instance for every call.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(context);
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * Only dismisses; the instance is kept for the next showLoading.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Pages one view per device entry; each page opens its entry on tap and shows its code on long
     * press. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds all
     * pages, which is how the red dots refresh.
     */
    class DrPagerAdapter extends PagerAdapter {

        private boolean large;
        /**
         * The same list object that was in mappingInfos when the adapter was built.
         */
        private List<MappingInfo> drs;
        private Context context;

        public DrPagerAdapter(Context context, List<MappingInfo> drs) {
            this.context = context;
            this.drs = drs;
        }

        /**
         * Set before the adapter is attached, since pages read it only when they are instantiated.
         */
        public void setLarge(boolean large) {
            this.large = large;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return drs != null ? drs.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View viewDr = LayoutInflater.from(context).inflate(R.layout.layout_dr_view, container, false);
            ImageView drImage = (ImageView) viewDr.findViewById(R.id.drImage);
            TextView drName = (TextView) viewDr.findViewById(R.id.drName);
            ImageView drRedDot = (ImageView) viewDr.findViewById(R.id.drRedDot);

            drImage.setImageResource(large ? R.drawable.button_tachograph_large : R.drawable.button_tachograph_small);
            final MappingInfo pluginInfo = drs.get(position);
            drName.setText(pluginInfo.showName);

            Log.w(TAG, "PluginManage.has4gAbility(pluginInfo.code):" + PluginManager.has4gAbility(pluginInfo.code));
            Log.w(TAG, "PushMsgKit.hasUnread4GMsg():" + PushMsgKit.hasUnread4GMsg());
            Log.w(TAG, "UserManage.getInstance().isLogin:" + UserManage.getInstance().isLogin());
            Log.w(TAG, "pluginInfo.hasNewSo():" + pluginInfo.hasNewSo());

            // The red dot shows when a new library file is pending, or when has4gAbility is true,
            // hasUnread4GMsg is true and the user is logged in. Otherwise INVISIBLE keeps its
            // layout space.
            boolean is4gOk = PluginManager.has4gAbility(pluginInfo.code) && PushMsgKit.hasUnread4GMsg() && UserManage.getInstance().isLogin();
            if (pluginInfo.hasNewSo() || is4gOk) {
                drRedDot.setVisibility(View.VISIBLE);
            } else {
                drRedDot.setVisibility(View.INVISIBLE);
            }

            drImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDr(pluginInfo);
                }
            });
            drImage.setLongClickable(true);
            drImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDrActions(pluginInfo);
                    return true;
                }
            });

            drName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDr(pluginInfo);
                }
            });
            container.addView(viewDr);
            return viewDr;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }

        /**
         * Long-press dialog showing the entry's code. For the connected device it offers to
         * disconnect; for any other it offers only OK. Both close on an outside touch, and a null
         * entry shows nothing.
         */
        private void showDrActions(final MappingInfo pluginInfo) {
            if (pluginInfo == null) {
                return;
            }
            if (pluginInfo.code.equals(DrHelper.getConnectedDVR())) {
                TimaMsgDialog dialog = new TimaMsgDialog.Builder(MainActivity.this)
                        .setSubMsg("当前记录仪设备编码：" + pluginInfo.code + "\n当前已经连接，是否断开？").setPositiveButton("断开", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                DrHelper.get().disConnect();
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            } else {
                TimaMsgDialog dialog = new TimaMsgDialog.Builder(MainActivity.this)
                        .setSubMsg("当前记录仪设备编码：" + pluginInfo.code)
                        .setPositiveButton("确定", null)
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }


    /**
     * Pages the padded banner list. Each page shows a title and an image loaded by Glide with a
     * placeholder, and opens the banner link when the image is tapped. Its methods are
     * synchronized on the adapter; destroyItem removes nothing, so built pages stay in the
     * container.
     */
    class BannerPagerAdapter extends PagerAdapter {

        /**
         * Also read directly by the banner page listener to mark the selected banner.
         */
        List<GetBannerList.Banner> banners = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

        @NonNull
        @Override
        public synchronized Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.banner_item, container, false);
            TextView tView = view.findViewById(R.id.banner_txt);
            final GetBannerList.Banner banner = banners.get(position);
            tView.setText(banner.title);
            ImageView iv = (ImageView) view.findViewById(R.id.banner_img);
            // The source image is cached on disk, so later loads of the same URL can skip the
            // network.
            Glide.with(MainActivity.this).load(banner.pictureUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_head)
                    .into(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClick(banner);
                }
            });
            // With one banner there is no padding and the pager never changes page, so the display
            // report is made when the page is built.
            if (banners.size() == 1) {
                markBannerDisplayed(banner);
            }
            container.addView(view);
            return view;
        }

        @Override
        public synchronized void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

        /**
         * Appends; callers clear first when they want to replace.
         */
        public synchronized void addBanners(List<GetBannerList.Banner> banners) {
            this.banners.addAll(banners);
            notifyDataSetChanged();
        }

        public synchronized void clearBanners() {
            banners.clear();
            notifyDataSetChanged();
        }

        @Override
        public synchronized int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }


    /**
     * One-time hint anchored below the toolbar; dismissed when the drawer opens past 15 percent
     * and in onDestroy.
     */
    private PopupWindow addMorePopup;

    /**
     * Places the hint 5 dp right of and 8 dp above the toolbar's drop-down point; outside touches
     * do not dismiss it.
     */
    private void showAddMorePopup() {
        View morePopContentView = LayoutInflater.from(this).inflate(R.layout.add_more_popwindow, null);
        addMorePopup = new PopupWindow(morePopContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addMorePopup.setOutsideTouchable(false);
        int xPos = AppInitializer.dpToPx(5.0F);
        int yPos = -AppInitializer.dpToPx(8.0F);
        addMorePopup.showAsDropDown(toolbar, xPos, yPos);
    }

    /**
     * Handles the two local actions registered in onCreate. A push update refreshes the unread
     * marker and the DR red dots. A plugin refresh rebuilds the device list and swaps in a new
     * navigation fragment, committed allowing state loss because the broadcast can arrive after
     * state has been saved.
     */
    private BroadcastReceiver componentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG".equals(action)) {
                updateUnreadDot();
                if (drAdapter != null) {
                    drAdapter.notifyDataSetChanged();
                }
            } else if ("com.quarero.main.plugin.refresh.LOCAL_BROADCAST".equals(action)) {
                refreshDrList(false);
                getSupportFragmentManager().beginTransaction().replace(R.id.navigationLayout, new MainNavigationFragment()).commitAllowingStateLoss();
            }
        }
    };

    /**
     * Looks up the system status_bar_height dimension and returns its pixel size, 0 when the
     * resource is not found, or -1 if the lookup throws. applySkin uses the value only when it is
     * above 0.
     */
    public int getStatusBarHeight() {
        int statusHeight = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            statusHeight = -1;
        }
        return statusHeight;
    }
}
