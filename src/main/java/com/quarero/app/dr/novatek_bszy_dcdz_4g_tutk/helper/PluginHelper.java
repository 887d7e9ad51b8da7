/*
 * Wires the app's shared libraries together and turns broadcast requests into device disconnects.
 * init stores the context first, because the receiver registration uses it, then configures the
 * media settings, media data access, sign-in, the device kit and the DrHelper callback. The
 * registered receiver handles two actions: a plain disconnect, or a device switch that also raises
 * the switchDevice flag. release removes the receiver, and only after init has stored a context.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.BuildConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";
    private static Context appContext;
    private static BroadcastReceiver receiver;

    /**
     * Raised only on a device-switch broadcast, just before the disconnect starts, so it is
     * already true while that disconnect runs.
     */
    public static boolean switchDevice;

    public static void disconnect() {
        disconnectIfConnected();
    }

    /**
     * Calls disConnect only while a connection is open or being opened; otherwise it does nothing.
     */
    private static void disconnectIfConnected() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    PluginHelper.switchDevice = true;
                    disconnect();
                    break;
            }
        }
    };

    private static void registerDisconnectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(disconnectReceiver, filter);
    }

    private static void unregisterDisconnectReceiver() {
        // Uses the same appContext that init stored, so it must not run before init.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(disconnectReceiver);
    }

    public static void init(Context context) {
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G,
                "com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk");
        // Runs after appContext is assigned, because registration goes through
        // LocalBroadcastManager for that context.
        registerDisconnectReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // A null appContext means init never ran and nothing was registered, so there is nothing
        // to remove.
        if (appContext != null) {
            unregisterDisconnectReceiver();
        }
    }
}
