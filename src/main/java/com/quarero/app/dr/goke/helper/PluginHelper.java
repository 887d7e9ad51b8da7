/*
 * Static wiring for the plugin. init stores a Handler and the context, sets up the media config,
 * data access and sign-in, registers a local broadcast receiver, initialises DeviceKit and finally
 * installs DrCallbackImpl into DrHelper. The receiver turns broadcasts into disconnect policy:
 * disconnect now on a disconnect or switch-device request, disconnect after 25 seconds when the
 * app goes to the background, and cancel that timer on return to the foreground. Until init runs,
 * handler is null and the delayed disconnect and its cancel do nothing.
 */
package com.quarero.app.dr.goke.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.goke.BuildConfig;
import com.quarero.app.dr.goke.device.DeviceKit;
import com.quarero.app.dr.goke.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";

    /**
     * Null until init. The null checks below make posting or removing the delayed disconnect a
     * no-op before then.
     */
    private static Handler handler;
    private static Context appContext;
    /**
     * Set to true when a switch-device broadcast arrives, just before disconnecting; this class
     * never sets it back to false.
     */
    public static boolean switchDevice;

    private static Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "disConnectRunnalbe timeout, disconect");
            disconnectNow();
        }
    };

    public static void disconnectNow() {
        disconnectIfConnected();
    }

    public static void disconnectDelayed(long delay) {
        postDisconnectDelay(delay);
    }

    public static void cancelDisconnectDelay() {
        removeDisconnectCallback();
    }

    private static void removeDisconnectCallback() {
        LogUtils.d(TAG, "cancelDisconectDelay");
        if (null != handler) {
            handler.removeCallbacks(disconnectRunnable);
        }
    }

    private static void disconnectIfConnected() {
        // Any pending delayed disconnect is removed first, so the timer cannot fire again after
        // this immediate disconnect.
        removeDisconnectCallback();
        // The disconnect call is skipped when the device is neither connected nor connecting.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void postDisconnectDelay(long delay) {
        LogUtils.d(TAG, "disconnectDelay");
        // Removing before posting keeps at most one pending disconnect. Each background broadcast
        // restarts the full delay instead of adding a second timer.
        removeDisconnectCallback();
        if (handler != null) {
            handler.postDelayed(disconnectRunnable, delay);
        }
    }

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions not listed here are ignored.
            switch (intent.getAction()) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnectNow();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    disconnectNow();
                    break;
                case "com.quarero.carnet.m.main.activity_bg":
                    LogUtils.d(TAG, "ACTION_BACKGROUND now...");
                    // Example: going to the background at time t schedules a disconnect at t +
                    // 25000 ms. A foreground broadcast before then cancels it.
                    disconnectDelayed(25000L);
                    break;
                case "com.quarero.carnet.m.main.activity_fg":
                    LogUtils.d(TAG, "ACTION_FOREGROUND now...");
                    cancelDisconnectDelay();
                    break;
            }
        }
    };

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        filter.addAction("com.quarero.carnet.m.main.activity_bg");
        filter.addAction("com.quarero.carnet.m.main.activity_fg");
        // LocalBroadcastManager delivers only broadcasts sent through it within this process, so
        // senders must use the same manager.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

    public static void init(final Context context) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so init must
        // run on a thread that has one, such as the main thread.
        handler = new Handler();
        appContext = context;

        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.goke");
        registerActionReceiver();
        DeviceKit.init();
        // DrHelper receives the callback last, after DeviceKit and the receiver are ready.
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // appContext is non-null only after init, so this guard keeps unregistering from running
        // before registration.
        if (null != appContext) {
            unregisterActionReceiver();
        }
    }
}
