/*
 * Process-wide glue for the plugin, kept in static fields. init stores the context, creates a
 * Handler, configures the media list, sign-in and DeviceKit, registers a local broadcast receiver,
 * and installs DrCallbackImpl into DrHelper. The receiver turns disconnect and switch-device
 * broadcasts into an immediate disconnect. When DeviceKit supports heartbeats, it turns app
 * background and foreground broadcasts into a delayed disconnect and its cancellation. init must
 * run first; without it, the delayed disconnect does nothing and release skips unregistering.
 */
package com.quarero.app.dr.grain_hy.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.grain_hy.BuildConfig;
import com.quarero.app.dr.grain_hy.device.DeviceKit;
import com.quarero.app.dr.grain_hy.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

    private static final String logTag = "PluginHelper";
    static private Handler handler;
    static private Context appContext;
    static private BroadcastReceiver localReceiver;
    /**
     * Set to true only by the switch-device broadcast, just before the disconnect; nothing in this
     * class sets it back to false.
     */
    static public boolean switchDevice = false;

    /**
     * A single shared Runnable, so removeCallbacks can find and drop the exact instance that
     * postDelayed queued.
     */
    private static Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(logTag, "disConnectRunnalbe timeout, disconect");

            disconnect();
        }
    };

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        /**
         * This method is called when the BroadcastReceiver is receiving an Intent
         * broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT": {
                    disconnect();
                    break;
                }
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE": {
                    switchDevice = true;
                    disconnect();
                    break;
                }
                case "com.quarero.carnet.m.main.activity_bg": {
                    if (DeviceKit.supportHeartBeat) {
                        // 40000 ms: the device is disconnected 40 seconds after the app goes to
                        // the background, unless a foreground broadcast cancels it first.
                        int delay = 40000;
                        disconnectDelayed(delay);
                    }
                    break;
                }
                case "com.quarero.carnet.m.main.activity_fg": {
                    if (DeviceKit.supportHeartBeat) {
                        cancelDisconnectDelay();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    static public void disconnect() {
        disconnectIfConnected();
    }

    static public void disconnectDelayed(final long delay) {
        postDisconnectDelay(delay);
    }

    static public void cancelDisconnectDelay() {
        removeDisconnectCallbacks();
    }

    private static void removeDisconnectCallbacks() {
        LogUtils.d(logTag, "cancelDisconectDelay");

        if (null != handler) {
            handler.removeCallbacks(disconnectRunnable);
        }
    }

    static private void disconnectIfConnected() {

        // Any pending delayed disconnect is cancelled first, so an immediate disconnect is not
        // followed by a second one from the timer.
        removeDisconnectCallbacks();

        // A device that is neither connected nor connecting is left alone.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
            return;
        }
    }

    private static void postDisconnectDelay(final long delay) {
        LogUtils.d(logTag, "disconnectDelay");

        // Removing before posting keeps at most one delayed disconnect queued. A second background
        // broadcast restarts the 40-second wait rather than adding another.
        removeDisconnectCallbacks();

        if (null != handler) {
            handler.postDelayed(disconnectRunnable, delay);
        }
    }

    private static void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        //plugin接收
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        //common发送
        intentFilter.addAction("com.quarero.carnet.m.main.activity_bg");
        intentFilter.addAction("com.quarero.carnet.m.main.activity_fg");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, intentFilter);
    }

    private static void unregisterReceivers() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

    static public void init(final Context context) {
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, and the delayed disconnect runs on that thread.
        handler = new Handler();
        appContext = context;

        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.grain_hy");
        // appContext is set before this call, because registerReceivers uses it to get the
        // LocalBroadcastManager.
        registerReceivers();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    static public void release() {
        if (null != appContext) {
            unregisterReceivers();
        }
    }

}
