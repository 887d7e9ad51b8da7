/*
 * Shows a pager whose first page is a HomeFragment followed by AppFragment pages, one per block of
 * AppFragment.PAGE_SIZE slots, with a row of dot indicators under it. On creation the added-app
 * list is loaded by a background task, and its completion rebuilds every app page; later local
 * broadcasts either refresh the app pages or switch them into or out of delete mode, adding or
 * removing pages only where the page count changed. AppManager.loaded doubles as the delete-mode
 * flag that the broadcast receiver, the back key and onDestroy all set. The activity also sends a
 * plugin sign-in request at startup and can restart the host app from a help dialog.
 */
package com.quarero.app.vt.plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarero.app.vt.plugin.actions.AppManager;
import com.quarero.app.vt.plugin.api.ApiCallback;
import com.quarero.app.vt.plugin.api.MgPluginApiManager;
import com.quarero.app.vt.plugin.api.request.Plugin;
import com.quarero.app.vt.plugin.api.request.SignIn4PluginRequest;
import com.quarero.app.vt.plugin.api.response.Response;
import com.quarero.carnet.m.main.cricket.ExitAppActivity;
import com.quarero.carnet.m.main.lib.common.base.VtBaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.network.NetworkMgr;
import com.quarero.carnet.util.TimaUtils;

import java.util.ArrayList;
import java.util.List;

public class MainVTActivity extends VtBaseActivity {
    private static String TAG = "MainActivity";
    private ViewPager viewPager;
    private ImageView[] dotViews;
    private AppPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private LinearLayout pointsLayout;
    private Context context;
    private ImageView closeButton;

    private LocalAppReceiver localReceiver;
    private VersionNoteDialog mirrorController;
    private LoadAppsTask loadTask;

    /**
     * Both actions set AppManager.loaded before refreshing, so the flag read by onBackPressed
     * matches what the pages now show: false after a plain refresh, true after entering delete
     * mode.
     */
    class LocalAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_local_app_refresh")) {
                AppManager.loaded = false;
                refreshAppFragments(false);
            } else if (action.equals("action_local_app_delete_mode")) {
                AppManager.loaded = true;
                refreshAppFragments(true);
            }
        }
    }
    /**
     * Number of AppFragment pages last built, excluding the HomeFragment at index 0;
     * refreshAppFragments compares against it to decide whether to add, remove or only update
     * pages.
     */
    private int lastAppPageSum = 0;
    /**
     * Pager position saved before a state restore; -1 means there is none to reapply.
     */
    private int pendingPage = -1;

    /**
     * Runs the app-list load off the main thread and rebuilds the pages on the main thread once it
     * finishes, so refreshAppPages always sees the freshly loaded AppManager.addedApps.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            loadAppList();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            refreshAppPages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vt_activity_main);
        context = this;
        closeButton = (ImageView) findViewById(R.id.app_close);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        pointsLayout = (LinearLayout) findViewById(R.id.llPoints);
        initViews();
        // PAGE_SIZE is a static field on AppFragment, so it must be set for the current
        // orientation before the load task builds pages from it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppFragment.PAGE_SIZE = 9;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppFragment.PAGE_SIZE = 8;
        }
        // When state is restored, the app list is reloaded and the pages are rebuilt from it.
        // The saved page is reapplied once the pages exist.
        if (savedInstanceState != null) {
            pendingPage = savedInstanceState.getInt("currentPage");
            startLoadTask();
        } else {
            startLoadTask();
        }

        // isLaunched is set here and cleared in onDestroy, so it is true only while this activity
        // exists.
        isLaunched = true;

        signIn4Plugin();

        NetworkMgr.getInstance().addObserver(networkObserver);

        Handler handler = new Handler();
        // The version-note dialog is created 300 ms after creation rather than immediately;
        // onDestroy dismisses it if it is still showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mirrorController = new VersionNoteDialog(context);
                mirrorController.showIfNeeded();
            }
        }, 300);
    }

    private void initViews() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Portrait is requested before finishing, which is the same step onBackPressed
                // takes on exit.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
            }
        });
        // The HomeFragment always stays at index 0; every other method treats AppFragment page i
        // as fragments index i + 1.
        fragments.add(new HomeFragment());
        // The adapter holds this same list object, so later additions and removals made here are
        // what the adapter reports once notifyDataSetChanged runs.
        pagerAdapter = new AppPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        localReceiver = new LocalAppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_local_app_refresh");
        filter.addAction("action_local_app_delete_mode");
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the pages for the new orientation's page size; for example, 17 apps in
        // landscape give ceil(18 / 8) = 3 pages, while in portrait they give ceil(18 / 9) = 2.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppFragment.PAGE_SIZE = 8;//横屏的时候
            refreshAppPages();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppFragment.PAGE_SIZE = 9;
            refreshAppPages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        NetworkMgr.getInstance().deleteObserver(networkObserver);
        // Leaving the activity also clears the delete-mode flag, so a new instance starts outside
        // delete mode.
        AppManager.loaded = false;
        isLaunched = false;
        if (mirrorController != null && mirrorController.isShowing()) {
            mirrorController.dismiss();
            mirrorController = null;
        }
    }

    @Override
    public void onBackPressed() {
        // In delete mode the first back press only leaves delete mode and redraws the pages; the
        // activity closes only when the flag is already false.
        if (AppManager.loaded) {//删除状态点击返回，退出删除模式
            AppManager.loaded = false;
            refreshAppFragments(false);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate as pendingPage and reapplied once the reloaded pages exist.
        outState.putInt("currentPage", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void selectFirstDot() {
        updateDots(0);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Assumes dotViews already holds one dot per page, which updateDots guarantees because
            // it sizes the array from fragments, the same list the pager shows.
            for (int i = 0; i < dotViews.length; i++) {
                if (position != i) {
                    dotViews[i].setBackgroundResource(R.drawable.icon_unselect_dot);
                } else {
                    dotViews[position].setBackgroundResource(R.drawable.icon_select_dot);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    private void updateDots(int selectedIndex) {
        pointsLayout.removeAllViews();
        // The dot count includes the HomeFragment, so dot index i always matches pager position i.
        dotViews = new ImageView[fragments.size()];
        for (int i = 0; i < dotViews.length; i++) {
            // Sizes and margins here are raw pixels, not density-scaled values.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(10, 0, 0, 0);
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
            iv.setPadding(20, 0, 20, 0);
            dotViews[i] = iv;
            if (i == selectedIndex) {
                dotViews[i].setBackgroundResource(R.drawable.icon_select_dot);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.icon_unselect_dot);
            }
            pointsLayout.addView(dotViews[i], params);
        }
    }

    public void clickHelp(View view) {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("投屏提示")
                .setSubMsg("如遇到投屏失败，请尝试重启畅联投屏服务（畅联将自动重启）")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("重启投屏服务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        rebootMirrorService();
                    }
                })
                .create();
        // Text sizes can only be changed after create() builds the views and must be set before
        // show().
        dialog.getMsgView().setTextSize(17);
        dialog.getSubMsgView().setTextSize(17);
        dialog.getNegativeView().setTextSize(17);
        dialog.getPositiveView().setTextSize(17);
        dialog.show();
    }

    private void rebootMirrorService() {
        // commit() writes synchronously, so the reboot flag is stored before the process is torn
        // down by ExitAppActivity below.
        SharedPreferences sp = getSharedPreferences("REBOOT", Activity.MODE_PRIVATE);
        sp.edit().putBoolean("reboot", true).commit();
        //重启主程序
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
            Intent mStartActivity = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.quarero.carnet.m.main");
            int mPendingIntentId = 0;
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
            // repeated reboots schedule only one relaunch.
            PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (mgr != null) {
                // The relaunch fires one second of wall-clock time later, after ExitAppActivity
                // has cleared the task.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
            }
            Intent intentExit = new Intent(this, ExitAppActivity.class);
            intentExit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentExit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentExit);
        } else {
            new TimaMsgDialog.Builder(this)
                    .setMsg("提示")
                    .setSubMsg("由于系统限制，请稍后手动启动程序")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //退出插件
                            Intent intentExit = new Intent(MainVTActivity.this, ExitAppActivity.class);
                            intentExit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentExit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intentExit);
                        }
                    })
                    .show();
        }
    }

    private void startLoadTask() {
        // A still-running task is cancelled before a new one starts; a cancelled AsyncTask does
        // not run onPostExecute, so only the newest load rebuilds the pages.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadAppsTask();
        loadTask.execute();
    }

    private void loadAppList() {
        AppManager.loadAddedApps(context);
    }

    private void refreshAppPages() {
        // Rebuilds from scratch: all AppFragments are dropped and recreated from the current app
        // count, while the HomeFragment is kept.
        synchronized (this) {
            int size = AppManager.addedApps.size();
            // One slot beyond the installed apps is counted; for example, 17 apps with PAGE_SIZE 9
            // give ceil(18 / 9) = 2 pages, while 18 apps give ceil(19 / 9) = 3. An empty list
            // still yields one page.
            int appPageSum = (int) Math.ceil((double) (size + 1) / AppFragment.PAGE_SIZE);//可以有几页（size+1）个应用分类
            Log.d(TAG, "setAppFragment size: " + size + " appPageSum: " + appPageSum);
            // Removes from the end down to index 1 so that earlier indices stay valid and the
            // HomeFragment at index 0 survives.
            for (int i = fragments.size() - 1; i >= 1; i--) {
                fragments.remove(i);
            }
            for (int i = 0; i < appPageSum; i++) {
                AppFragment fragment = new AppFragment();
                Bundle args = new Bundle();
                args.putInt("page", i);
                fragment.setArguments(args);
                fragments.add(fragment);
            }
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            // This selects dot 0 even when pendingPage then moves the pager; the page-change
            // listener then updates the selected dot if the position actually changes.
            selectFirstDot();
            if (pendingPage >= 0) {
                viewPager.setCurrentItem(pendingPage);
            }
            lastAppPageSum = appPageSum;
        }
    }

    //刷新应用列表页，deleteMode决定是否进入删除模式
    private void refreshAppFragments(boolean deleteMode) {
        int size = AppManager.addedApps.size();
        int appPageSum = (int) Math.ceil((double) (size + 1) / AppFragment.PAGE_SIZE);//可以有几页（size+1）个应用分类
        Log.d(TAG, "refreshAppFragment size: " + size + " appPageSum: " + appPageSum + " lastAppPageSum: " + lastAppPageSum);
        // Unlike refreshAppPages, this updates existing AppFragments in place through handleApps
        // and only creates or removes the pages the new count differs by. It relies on
        // lastAppPageSum matching the AppFragments currently in the list.
        if (lastAppPageSum == appPageSum) {
            for (int i = 0; i < appPageSum; i++) {
                AppFragment fragment = (AppFragment) fragments.get(i + 1);
                fragment.handleApps(deleteMode);
            }
        } else if (lastAppPageSum < appPageSum) {
            //先刷新原来的页，再添加不足的页
            for (int i = 0; i < lastAppPageSum; i++) {
                AppFragment fragment = (AppFragment) fragments.get(i + 1);
                fragment.handleApps(deleteMode);
            }
            // New pages continue the numbering; for example, going from 2 to 3 pages adds one
            // AppFragment with page argument 2 at list index 3.
            for (int i = lastAppPageSum; i < appPageSum; i++) {
                AppFragment fragment = new AppFragment();
                Bundle args = new Bundle();
                args.putInt("page", i);
                fragment.setArguments(args);
                fragments.add(fragment);
            }
        } else if (lastAppPageSum > appPageSum) {
            //先刷新还要显示的页，再删除多余的页
            for (int i = 0; i < appPageSum; i++) {
                AppFragment fragment = (AppFragment) fragments.get(i + 1);
                fragment.handleApps(deleteMode);
            }
            // Because index 0 is the HomeFragment, position appPageSum is the last app page that
            // remains. Moving there first keeps the pager off a page about to be removed.
            viewPager.setCurrentItem(appPageSum);//最后一页
            // Removal runs from the highest index down; for example, shrinking from 3 to 2 pages
            // removes list index 3 only.
            for (int i = lastAppPageSum - 1; i >= appPageSum; i--) {
                fragments.remove(i + 1);
            }
        }
        pagerAdapter.notifyDataSetChanged();//更新viewpager
        // Dots are rebuilt because the page count may have changed, keeping the dot for the
        // pager's current position selected.
        updateDots(viewPager.getCurrentItem());
        lastAppPageSum = appPageSum;
    }

    /**
     * 分页适配器
     */
    private class AppPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public AppPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged treat every existing page as
            // gone, so the pager rebuilds its pages after each list change.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                // Exceptions thrown while the pager commits page changes are logged here instead
                // of being passed on to the caller.
                super.finishUpdate(container);
            } catch (Exception e) {
                Log.e(TAG, "PagerAdapter finishUpdate Exception.");
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public SignIn4PluginRequest buildSignInRequest() {
        SignIn4PluginRequest request = new SignIn4PluginRequest();
        List<Plugin> list = new ArrayList<>();
        Plugin plugin = new Plugin();
        // A single Plugin entry is sent, carrying this device's series number and this package's
        // version name; the remaining fields are fixed codes.
        plugin.deviceSeriesNo = TimaUtils.getMobileSeriesNo(this);
        plugin.icChip = "0000";
        plugin.manufacturer = "M000";
        plugin.pluginType = "AVN";
        plugin.pluginVersion = getVersionName();
        plugin.solutionProvider = "D333";
        list.add(plugin);
        request.plugDtoList = list;
        return request;
    }

    private String getVersionName() {
        PackageManager packageManager = this.getPackageManager();
        // Stays empty if the package lookup fails, so the request then carries an empty version.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private boolean signingIn = false;

    public void signIn4Plugin() {
        // The flag is set before the request goes out, and the network observer checks it before
        // starting another sign-in.
        signingIn = true;
        Log.d(TAG, "signIn4Plugin");
        MgPluginApiManager.getInstance().signIn4Plugin(buildSignInRequest(), new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response response, boolean isCache) {
                Log.d(TAG, "signIn4Plugin success");
            }

            @Override
            public void onFailed(Response actionResponse) {
                super.onFailed(actionResponse);
                Log.d(TAG, "signIn4Plugin fail");
            }
        });
    }

    private NetworkMgr.INetworkObserver networkObserver = new NetworkMgr.INetworkObserver() {

        @Override
        public void update(int state) {
            switch (state) {
                case 1:
                    // Only state 1 is handled, and only while signingIn is false; every other
                    // state is ignored.
                    if (!signingIn) {//网络变化引起的签到请求
                        signIn4Plugin();
                    }
                    break;
            }
        }
    };
}
