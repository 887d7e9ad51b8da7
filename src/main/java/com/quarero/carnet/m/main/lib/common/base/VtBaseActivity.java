/*
 * A FragmentActivity base that sets up ImmersionBar with a dark status bar and listens on a local
 * broadcast for orientation change requests. Each instance registers its receiver in onCreate and
 * unregisters it in onDestroy. Orientation is requested, at creation or on a broadcast, only when
 * AUTO_ROTATE is true. It starts false and is not assigned anywhere else in this class, so with
 * that value both paths only log.
 */
package com.quarero.carnet.m.main.lib.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.gyf.barlibrary.ImmersionBar;

public class VtBaseActivity extends FragmentActivity {
    // 横竖屏切换广播中的参数名
    public static final String IS_LANDSCAPE = "isLandscape";
    /**
     * Static, so it is shared by every instance. setOrientation reads it at creation to pick
     * landscape or portrait; this class does not write it.
     */
    public static boolean isOrientationLand = false;
    // 是否自动切换屏幕方向
    private boolean AUTO_ROTATE = false;
    // 横竖屏切换时, 发广播
    public static final String ACTION_LOCAL_ORIENTATION_CHANGE = "action_local_orientation_change";

    public static boolean isLaunched = false;
    protected ImmersionBar mImmersionBar;
    private final static String TAG = "VtBaseActivity";
    private OrientationReceiver orientationReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, getClass().getName() + " onCreate isOrientationLand: "
                + isOrientationLand + " orientation: " + getResources().getConfiguration().orientation);
        setOrientation();
        // The null check keeps a single registration per instance. LocalBroadcastManager delivers
        // only broadcasts sent within this app's process.
        if (orientationReceiver == null) {
            orientationReceiver = new OrientationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_LOCAL_ORIENTATION_CHANGE);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.registerReceiver(orientationReceiver, intentFilter);
        }
        // Protected, so subclasses can override initImmersionBar and destroyImmersionBar to change
        // the bar setup and teardown.
        initImmersionBar();
    }

    protected void setOrientation() {
        if (AUTO_ROTATE) {
            if (isOrientationLand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, getClass().getName() + " onDestroy");
        if (orientationReceiver != null) {
            // The receiver is removed after super.onDestroy, so it stays registered until the end
            // of the destroy callback.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.unregisterReceiver(orientationReceiver);
        }
        destroyImmersionBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the activity declares it handles itself; otherwise
        // the activity is recreated and onCreate runs again. Here it only logs.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged orientation: " + newConfig.orientation);
    }


    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // Sets a fixed status bar color, pads the content to fit the system windows, and turns off
        // KitKat navigation bar tinting, then applies the settings with init().
        mImmersionBar.navigationBarWithKitkatEnable(false).fitsSystemWindows(true).statusBarColor("#1d1d1d").init();
    }

    protected void destroyImmersionBar() {
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

    //===================广播===================

    /**
     * 接收本地广播::横竖屏切换
     */
    class OrientationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_LOCAL_ORIENTATION_CHANGE)) {
                // A broadcast without the extra counts as a landscape request.
                boolean isLandscape = intent.getBooleanExtra(IS_LANDSCAPE, true);
                Log.d(TAG, "OrientationBroadcastReceiver isLandscape: " + isLandscape);
                // The request is logged before the AUTO_ROTATE check, so ignored broadcasts still
                // appear in the log.
                if (!AUTO_ROTATE) return;

                if (isLandscape) {
                    // A new orientation is requested only when the current configuration differs,
                    // which avoids asking for the orientation already in effect.
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

}
