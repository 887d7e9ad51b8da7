/*
 * Runs the app's main four-tab screen and routes incoming notification links. onCreate sets up
 * plugin mappings, builds the tab bar and a pager over a fixed array of four fragments, creates a
 * MainHelper and registers local receivers. Lifecycle calls and activity results are then
 * forwarded to that helper, and onDestroy undoes the registrations. Intents carrying a
 * NOTIFICATION_OPEN_URI extra, at launch or through onNewIntent, are parsed into a tab switch, a
 * router page, an H5 page, a forum detail or an external browser. Broadcasts about push messages
 * and plugins update the device and message tabs and their red dots.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.BaseFragment;
import com.quarero.app.main.sns2.ForumDetailArticleActivity;
import com.quarero.app.main.sns2.ForumDetailImageActivity;
import com.quarero.app.main.sns2.ForumVideoFlowActivity;
import com.quarero.app.main.sns2.Tab00Fragment;
import com.quarero.app.main.sns2.Tab02Fragment;
import com.quarero.app.main.sns2.Tab04Fragment;
import com.quarero.app.main.sns2.TabMsgFragment;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.view.IOnBackPressed;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.api.response.GetUserVipInfoResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.app.main.utils.PluginUtils;
import com.quarero.carnet.m.main.app.main.view.CustomTabView;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.m.main.util.AdUtils;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.TimaUriKit;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.List;

/**
 * Extends the library BaseActivity directly, not the common.ui.base one, so initView here is a
 * private no-argument method that onCreate calls itself after setContentView.
 */
public class MainActivity extends BaseActivity {

    public static final String MAIN_INTENT_ACTION = "com.quarero.carnet.m.main.app.main.MAIN_INTENT_ACTION";

    private static final String TAG = "MainActivity";
    public static final int TAB_INDEX_SC = -1;

    private Context activityContext;
    private ViewPager viewPager;

    private CustomTabView tabView;
    private MainHelper mainHelper;

    private AlertDialog alertDialog;
    /**
     * Request codes that onActivityResult switches on. Of these, this class itself starts only
     * REQUEST_LOGIN; every result, matched or not, is also passed on to MainHelper and TimaUriKit.
     */
    public static final int REQUEST_LOGIN = 665;
    public static final int REQUEST_DEVICE_MANAGE = 666;
    public static final int REQUEST_DEVICE_MANAGE_ADD = 667;
    /**
     * Read and cleared only in onResume here, so a true value is consumed once, whether or not the
     * user is logged in by then.
     */
    public static boolean sWaitLoginShop;
    public static final String LAST_DR_CODE_SP = "last_dr_code_sp";

    /**
     * Holds the notification-permission dialog. dismissMsgDialog closes it and nulls the field,
     * both before a new one is built and in onDestroy.
     */
    private TimaMsgDialog msgDialog;//权限弹框
    /**
     * Counts refusals in this activity's private preferences. Enabled notifications reset the
     * count to 0, each Cancel adds one, and at 5 the dialog stops appearing. Example: four earlier
     * cancels give count 4, a fifth makes it 5, and every later launch returns early until
     * notifications are turned on. The settings button leaves the count unchanged.
     */
    private void showNotifyPermissionDialog() {

        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        int disableNotifyCount = sp.getInt("disable_notify_count", 0);
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (enabled) {
            sp.edit().putInt("disable_notify_count", 0).apply();
        } else {
            if (disableNotifyCount >= 5) {
                return;
            }
            // Closes any earlier dialog first, so two never stack.
            dismissMsgDialog();
            msgDialog = new TimaMsgDialog.Builder(this).setMsg("通知权限").setSubMsg("云行需要通知权限才能正常使用该功能，请开启通知权限")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openTimaStarAppSettings();
                            dismissMsgDialog();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes the count captured when the dialog was built plus one, not a
                            // freshly read stored value.
                            sp.edit().putInt("disable_notify_count", disableNotifyCount + 1).apply();
                            dismissMsgDialog();
                        }
                    }).create();
            // Not cancelable, so back or an outside tap cannot close it; only the two buttons can,
            // and only Cancel adds to the count.
            msgDialog.setCancelable(false);
            msgDialog.show();
        }

    }
    /**
     * Serves the fixed fragments array. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown
     * page is resumed, and page visibility is signalled through onVisible and onInvisible in the
     * page listener below.
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabFragmentPagerAdapter() {
            super(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The fragment manager may hand back an existing fragment for this position, for
            // example one restored after recreation, instead of the array's new instance. Writing
            // it back keeps fragments pointing at the attached fragment, which onPageSelected,
            // onBackPressed, onActivityResult and updateReceiver all call.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }
    }

    /**
     * Adds the four tabs in the same order as fragments (0 square, 1 device, 2 message, 3 mine),
     * so tab positions and pager positions match. activityContext must already be set, because the
     * preferences below are read through it.
     */
    private void initView() {

        // Initialize the ViewPager and set an adapter
        viewPager = findViewById(R.id.viewPager);
        tabView = findViewById(R.id.custom_tab_container);

        CustomTabView.Tab squareTab = new CustomTabView.Tab()
                .setText("广场")
                .setColor(getResources().getColor(android.R.color.darker_gray))
                .setCheckedColor(getResources().getColor(android.R.color.black))
                .setNormalIcon(R.drawable.tab_00_normal)
                .setPressedIcon(R.drawable.tab_00_selected);
        tabView.addTab(squareTab);

        CustomTabView.Tab deviceTab = new CustomTabView.Tab()
                .setText("设备")
                .setColor(getResources().getColor(android.R.color.darker_gray))
                .setCheckedColor(getResources().getColor(android.R.color.black))
                .setNormalIcon(R.drawable.tab_02_normal)
                .setPressedIcon(R.drawable.tab_02_selected);
        tabView.addTab(deviceTab);

        CustomTabView.Tab messageTab = new CustomTabView.Tab()
                .setText("消息")
                .setColor(getResources().getColor(android.R.color.darker_gray))
                .setCheckedColor(getResources().getColor(android.R.color.black))
                .setNormalIcon(R.drawable.tab_01_normal)
                .setPressedIcon(R.drawable.tab_01_selected);
        tabView.addTab(messageTab);

        CustomTabView.Tab mineTab = new CustomTabView.Tab()
                .setText("我的")
                .setColor(getResources().getColor(android.R.color.darker_gray))
                .setCheckedColor(getResources().getColor(android.R.color.black))
                .setNormalIcon(R.drawable.tab_04_normal)
                .setPressedIcon(R.drawable.tab_04_selected);
        tabView.addTab(mineTab);

        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter();
        viewPager.setAdapter(adapter);
        // A limit of 10 exceeds the four pages, so every page stays alive once created.
        viewPager.setOffscreenPageLimit(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only fragments that are already added get a callback, so a page not yet
                // instantiated is skipped.
                for (int i = 0; i < fragments.length; i++) {
                    BaseFragment baseFragment = fragments[i];
                    if (baseFragment.isAdded()) {
                        if (i == position) {
                            baseFragment.onVisible();
                        } else {
                            baseFragment.onInvisible();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabView.setOnTabCheckListener(new CustomTabView.OnTabCheckListener() {
            @Override
            public void onTabSelected(View tabView, int position) {
                // Passing false switches pages without the scroll animation.
                viewPager.setCurrentItem(position, false);
                // The mine tab at position 3 gets a light grey status bar; every other tab gets
                // white.
                if (position == 3) {
                    setStatusBarColor(Color.parseColor("#F7F8FA"));
                } else {
                    setStatusBarColor(Color.parseColor("#ffffff"));
                }
            }
        });

        List<MappingInfo> infoList = PluginUtils.getPlugin(false);
        SharedPreferences sharedPreferences = activityContext.getSharedPreferences("sp_main_activity", Context.MODE_PRIVATE);
        boolean isFirstLoad = sharedPreferences.getBoolean("keyFirstLoad", true);
        // Starts on the device tab when there are no plugins or on the very first launch. The flag
        // is cleared at once, so a later launch with at least one plugin starts on tab 0.
        if (infoList.size() == 0 || isFirstLoad) {
            tabView.setCurrentItem(1);
            //用于判断是否是第一次启动app
            sharedPreferences.edit().putBoolean("keyFirstLoad", false).apply();
        } else {
            tabView.setCurrentItem(0);
        }
    }
    /**
     * Releases music, DVR and net-bridge resources before finishing, then logs an analytics event
     * and asks AppUtils to exit the app.
     */
    private void exitApp() {
        releaseResources();
        finish();

        MobclickAgent.onEvent(this, "exit_app");
        AppUtils.exitApp();
    }

    @SuppressLint("ApplySharedPref")
    private void restartApp() {
        // 是否重启完成

        getSharedPreferences("REBOOT", Context.MODE_PRIVATE).edit().putBoolean("reboot", true).commit();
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

        } else {
                Intent mStartActivity = getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(getApplicationContext().getPackageName());
            //1秒后重启
            PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mStartActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (mgr != null) {
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
            } else {
                Toast.makeText(activityContext, "请重新启动程序！", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /**
     * Guards releaseResources. exitApp and onDestroy both call it, and only the first call does
     * the work.
     */
    private boolean cleanedUp = false;

    private synchronized void releaseResources() {
        if (!cleanedUp) {
            cleanedUp = true;
            stopQqMusicPlayback();
            disconnectDvr();
            disableNetBridge();
        }
    }


    /**
     * Fetches the post, then opens the image, video or article screen by its ad type. A null
     * result or any other type opens nothing. The loading dialog shown here is hidden in onStop,
     * not in onSuccess.
     */
    private void openForumDetail(long id) {
        showLoadingDialog();
        ApiManager.getInstance().forumDetails(id, new ApiCallback<Forum1DataBean>(activityContext) {
            @Override
            public void onSuccess(Forum1DataBean rs) {
                if (null != rs) {
                    switch (rs.getForumAdType()) {
                        case image:
                            ForumDetailImageActivity.startActivity(activityContext, rs.getId());
                            break;
                        case video:
                            ForumVideoFlowActivity.startActivity(activityContext, rs.getId());
                            break;
                        case article:
                            ForumDetailArticleActivity.startActivity(activityContext, rs.getId());
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                hideLoadingDialog();
            }
        });
    }

    /**
     * Reads the NOTIFICATION_OPEN_URI extra. A null intent or an empty extra does nothing.
     * Exceptions from parsing, such as a String switch on a null host, are caught and only
     * printed.
     */
    private void handleMainIntent(Intent intent) {

        LogUtils.d(TAG, "handleMainIntent");
        if (null == intent) {
            return;
        }
        try {
            String uri = intent.getStringExtra("NOTIFICATION_OPEN_URI");
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            parseNotifyParam(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissAlertDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != alertDialog) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        });
    }

    /**
     * Nulls the field even when the dialog was not showing, so a later caller always starts fresh.
     */
    private void dismissMsgDialog() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
        msgDialog = null;
    }
    /**
     * Runs only when the user is logged in. On success, a non-null response's VIP info is saved.
     * On failure, the listed error codes clear the stored user and show a login-expired toast.
     * Other codes, a null response or a null code are only logged.
     */
    private void loadVipInfo() {
        if (UserManage.getInstance().isLogin()) {
            String token = UserManage.getInstance().getUserToken();
            //请求VIP信息
            com.quarero.carnet.m.main.app.main.api.ApiManager.getInstance().getUserVipInfo(token, new com.quarero.carnet.m.main.app.main.api.ApiCallback<GetUserVipInfoResponse>() {
                @Override
                public void onSuccess(GetUserVipInfoResponse rs, boolean fromCache) {
                    if (rs != null) {
                        UserManage.getInstance().saveUserVipInfo(rs.userVipInfo);
                    }
                    LogUtils.d(TAG, "loadVipInfo OK:" + rs);
                }

                //是什么错误? 通过获取码判断
                @Override
                public void onFailed(Response rs) {
                    LogUtils.d(TAG, "loadVipInfo Failed:" + rs);
                    //这些错误码执行登出操作
                    if (rs != null && rs.returnErrCode != null) {
                        switch (rs.returnErrCode) {
                            case "CARNET_0001":
                            case "CARNET_0002":
                            case "CARNET_0003":
                            case "VC_0002":
                            case "VC_0003":
                            case "VC_0004":
                            case "VC_0006":
                            case "VC_1005":
                            case "VC_1006": {
                                UserManage.getInstance().clearUser();
                                //toast出来提示登录状态已失效
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, "登录已失效", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the page to open once the login screen, started with REQUEST_LOGIN, returns with a
     * logged-in user. onActivityResult opens it and then clears it.
     */
    private String pendingLoginUri;

    private void parseNotifyParam(String uri) {
        LogUtils.d(TAG, "parseNotifiParam:" + uri);
        if (uri.startsWith("tima://")) {
            Uri parseUri = Uri.parse(uri);
            String host = parseUri.getHost();
            switch (host) {
                case "vip":
                    openPage("main/vip");
                    break;
                case "service_h5":
                    // jump is declared in this case but is also used by link_in and link_out.
                    // Those cases share the switch block's scope and assign it before reading.
                    String jump = parseUri.getQueryParameter("url");
                    try {
                        String requestUrl = TimaConfig.hosts().HOST_SERVICE + "/#/timaStar?ticket=0";
                        if (!TextUtils.isEmpty(jump)) {
                            requestUrl += "&jump=" + jump;
                        }
                        Small.openUri("h5/main?mFromWitch=10&url=" + URLEncoder.encode(requestUrl, "utf-8"), this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "sns":
                    String id = parseUri.getQueryParameter("id");
                    if (!TextUtils.isEmpty(id)) {
                        try {
                            // A non-numeric id is printed and ignored. A missing id switches to
                            // tab 0 instead.
                            openForumDetail(Long.parseLong(id));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        tabView.setCurrentItem(0);
                    }
                    break;
                case "user":
                    if (UserManage.getInstance().isLogin()) {
                        openPage("login/myInfo");
                    } else {
                        // Logged-out users go through login first, and the target page waits in
                        // pendingLoginUri.
                        pendingLoginUri = "login/myInfo";
                        startActivityForResult(Small.getIntentOfUri("login/main", this), REQUEST_LOGIN);
                    }
                    break;

                case "labs":
                    startActivity(new Intent(activityContext, NewFuncsActivity.class));
                    break;

                //跳转到消息列表
                case "msg":
                    tabView.setCurrentItem(2);
                    break;
                //跳转到设备列表
                case "device":
                    tabView.setCurrentItem(1);
                    break;
                //跳转到轨迹列表
                case "trace":
                    startActivity(new Intent(activityContext, TraceActivity.class));
                    break;

                case "link_in":
                    jump = parseUri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(jump)) {
                        try {
                            // Opens the link inside the app's H5 page with mFromWitch=12. An empty
                            // url does nothing.
                            Small.openUri("h5/main?mFromWitch=12&url=" + URLEncoder.encode(jump, "utf-8"), this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                //直接用外部浏览器打开
                case "link_out":
                    jump = parseUri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(jump)) {
                        try {
                            // Hands the link to any app that can view it. A failure, such as no
                            // matching app, is caught and printed.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jump)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                default:
                    break;
            }
        } else {
            openPage(uri);
        }
    }

    private void showAlertDialog(final String title, final String msg) {
        dismissAlertDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog = new AlertDialog.Builder(activityContext)

                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .show();

            }
        });
    }

    private void disconnectDvr() {
        // Disconnects only when DrHelper reports a live DVR connection.
        if (DrHelper.isDVRConnected()) {
            DrHelper.get().disConnect();
        }
    }

    private void disableNetBridge() {
        Intent intent = new Intent("com.quarero.lib.netbridge.disable");
        // The explicit component limits delivery to NetBridgeReceiver inside this app's own
        // package.
        intent.setComponent(new ComponentName(getPackageName(), "com.quarero.lib.netbridge.NetBridgeReceiver"));
        sendBroadcast(intent);
    }

    private void stopQqMusicPlayback() {
        Intent intent = new Intent();
        // Sent by action alone, so any receiver registered for this stop action gets it.
        intent.setAction("com.quarero.carnet.m.vt.qqmusic.STOP_PLAY_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Created once by registerWatchReceiver and kept so onDestroy can unregister it.
     */
    private BroadcastReceiver troyReceiver;

    private void unregisterWatchReceiver() {
        // Does nothing if registerWatchReceiver never ran.
        if (troyReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(troyReceiver);
        }
    }

    private void updateAlertMessage(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != alertDialog) {
                    alertDialog.setMessage(message);
                }
            }
        });
    }

    /**
     * Listens for the local broadcast action TROY_ACTION. The cmd bind_wifi locks the WiFi
     * network, unbind_wifi unlocks it under the tag Troy, and anything else is only logged.
     */
    private void registerWatchReceiver() {
        if (null == troyReceiver) {
            troyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String cmd = intent.getStringExtra("cmd");
                    LogUtils.d(TAG, "watchTroy > cmd:" + cmd);
                    switch (cmd) {
                        case "bind_wifi":
                            WiFiUtils.getInstance().lockWiFiNetwork(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d(TAG, "watchTroy > locakWiFiNetwork > done!");
                                }
                            });
                            break;
                        case "unbind_wifi":
                            WiFiUtils.getInstance().unLockWiFiNetwork("Troy");
                            break;
                        default: {
                            LogUtils.d(TAG, "watchTroy unknonw command:" + cmd);
                        }
                        break;
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(troyReceiver, new IntentFilter("TROY_ACTION"));
    }

    /**
     * 退出程序提示框
     */
    public void exitDialog() {
        // Cancel only closes the dialog, while confirm closes it and runs exitApp. onBackPressed
        // shows it when no fragment consumes the press.
        new TimaMsgDialog.Builder(this).setMsg(R.string.exit_app)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitApp();
                    }
                }).create().show();
    }

    /**
     * Reads the platform status_bar_height dimension in pixels. Returns 0 when the resource is not
     * found and -1 when the lookup throws.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result also reaches MainHelper, which handles its own overlay-permission and
        // record request codes, and then TimaUriKit.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // The pending page opens only after a successful login and is then cleared, so it
                // opens once.
                if (UserManage.getInstance().isLogin() && !TextUtils.isEmpty(pendingLoginUri)) {
                    openPage(pendingLoginUri);
                    pendingLoginUri = null;
                }
                break;

            case REQUEST_DEVICE_MANAGE:
            case REQUEST_DEVICE_MANAGE_ADD:
                // Returning from device management reloads the plugins shown on the device tab.
                fragments[tabIndexDevice].initPlugin();
                break;
        }
        mainHelper.onActivityResult(requestCode, resultCode, data);
        TimaUriKit.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 找到fragment中，可以处理backPressed事件的并执行
        boolean hasHandle = false;
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof IOnBackPressed) {
                if (((IOnBackPressed) fragment).onBackPressed()) {
                    hasHandle = true;
                    break;
                }
            }
        }
        if (!hasHandle) {
            exitDialog();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the tab bar rebuild its tab views for the new configuration.
        tabView.setEveryView();
    }

    /**
     * Positions shared by fragments and the tab bar. updateReceiver and onActivityResult use the
     * device and message indexes.
     */
    private final int tabIndexHome = 0;
    private final int tabIndexDevice = 1;

    private final int tabIndexMsg = 2;

    private final int tabIndexMine = 3;

    /**
     * Built when the activity object is constructed, before onCreate. instantiateItem may later
     * replace entries with the fragment manager's own instances.
     */
    private final BaseFragment[] fragments = new BaseFragment[]{Tab00Fragment.newInstance(), Tab02Fragment.newInstance(), TabMsgFragment.newInstance(), Tab04Fragment.newInstance()};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before initView, which reads preferences through it.
        activityContext = this;
        // Initialized before the plugin lookups below and in initView.
        MappingInfoUtils.init(this);
        List<MappingInfo> list = PluginUtils.getPlugin(true);
        for (int i = 0; i < list.size(); i++) {
            // Updates each plugin from the mapping list before the tabs are built.
            PluginManage.updatePluginByCode(activityContext, list.get(i));
        }
        initView();
        // MainHelper must exist before requestPermissions, which calls its laterInit. Its init
        // also registers the receiver for the show-notice broadcast sent below.
        mainHelper = new MainHelper(this);
        mainHelper.init();
        requestPermissions();

        //注册刷新消息和插件信息的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG");
        intentFilter.addAction("com.quarero.main.plugin.refresh.LOCAL_BROADCAST");//刷新插件
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(updateReceiver, intentFilter);
        // Uses the same action as MainHelper.ACTION_SHOW_NOTICE. On it, MainHelper marks the
        // notice delay as elapsed and tries to show the notice.
        LocalBroadcastManager.getInstance(activityContext)
                .sendBroadcast(new Intent("com.quarero.carnet.m.main.app.main.ACTION_SHOW_NOTICE"));
        showNotifyPermissionDialog();
        loadVipInfo();
        // Handles a notification link carried by the launch intent; later links arrive through
        // onNewIntent.
        handleMainIntent(getIntent());

        //注册 看门狗 广播
        registerWatchReceiver();

    }

    /**
     * Push-message updates refresh the new-message icons of the device and message tabs and their
     * red dots. The device dot follows unread 4G messages. Plugin refresh, which MainHelper also
     * sends after activating plugin 2000, reloads the device tab's plugins.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quarero.carnet.m.main.push.ACTION_UPDATE_PUSH_MSG".equals(action)) {
                fragments[tabIndexDevice].updateMsgNewIcon();
                fragments[tabIndexMsg].updateMsgNewIcon();
                tabView.updateRedDot(tabIndexDevice, PushMsgKit.hasUnread4GMsg());

                // 有AD或ONROAD的消息时，图标显示为红点
                tabView.updateRedDot(tabIndexMsg, PushMsgKit.isNewMsg("MSG_ONROAD") || PushMsgKit.isNewMsg("MSG_AD"));
            } else if ("com.quarero.main.plugin.refresh.LOCAL_BROADCAST".equals(action)) {
                //刷新插件
                fragments[tabIndexDevice].initPlugin();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Tears down in this order: ads, then music, DVR and bridge resources (skipped if exitApp
        // already released them), then MainHelper's receivers and observers, then this activity's
        // receivers and dialog.
        super.onDestroy();

        AdUtils.destroyNativeAd(this);
        releaseResources();
        mainHelper.unInit();

        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(updateReceiver);
        dismissMsgDialog();
        unregisterWatchReceiver();
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.d("MainActivity","onNewIntent");
        super.onNewIntent(intent);
        // An exit extra of true exits the app; any other intent is handled like a launch intent.
        // setIntent is not called, so getIntent, which MainHelper reads for isLandscape, keeps
        // returning the original launch intent.
        boolean exit = intent.getBooleanExtra("exit", false);
        if (exit){
            exitApp();
            return;
        }
        handleMainIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // MainHelper marks the app as in the background, which holds back score dialogs and the
        // notice.
        mainHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdUtils.resumeNativeAd(this);
        // MainHelper shows any held-back score dialog and retries the notice.
        mainHelper.onResume();

        // The flag is reset before the login check, so it is consumed even when the user is still
        // logged out.
        if (sWaitLoginShop) {
            sWaitLoginShop = false;
            if (UserManage.getInstance().isLogin()) {
                tabView.setCurrentItem(TAB_INDEX_SC);
            }
        }
    }

    public void openPage(String page) {
        LogUtils.d(TAG, "openPage:" + page);
        // Opens a route through Small.openUri; when it returns false, a toast names the page.
        if (Small.openUri(page, this)) {
            LogUtils.d(TAG, "notifyOpen done:" + page);
        } else {
            //路由打开失败
            ToastUtils.showShort("无法打开:" + page);
        }
    }


    public void openService(String page) {

    }

    public void openTimaStarAppSettings() {

        // Opens the app-details settings screen for the fixed package com.quarero.carnet.m.main,
        // not getPackageName(), and shows a hint toast. If starting it throws, a toast tells the
        // user to use the phone settings instead.
        try {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.setData(Uri.fromParts("package", "com.quarero.carnet.m.main", null));
            startActivity(i);
            ToastUtils.showShort("请打开云行通知开关");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("请通过手机设置打开云行通知权限");
        }
    }


    public void requestPermissions() {
        // Only runs MainHelper.laterInit, which does the notice check and adds the plugin-sync and
        // sign-in network observers.
        mainHelper.laterInit();
    }
}
