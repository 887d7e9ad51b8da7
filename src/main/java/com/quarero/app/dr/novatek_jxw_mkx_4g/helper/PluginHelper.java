/*
 * Sets up the plugin's shared services at startup and turns local "disconnect" and "switch device"
 * broadcasts into a disconnect of the device connection. init stores the context, configures media
 * settings, data access and sign-in, registers the broadcast receiver, then initialises DeviceKit
 * and DrHelper. release unregisters that receiver. All state is static, and init and release reach
 * the same LocalBroadcastManager through the one stored context.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_jxw_mkx_4g.BuildConfig;
import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String logTag = "PluginHelper";
    private static Context appContext;
    /**
     * Set to true only by a switch-device broadcast, right before the disconnect it triggers; this
     * class never resets it.
     */
    public static boolean switchDevice;

    public static void disconnect() {
        disconnectDevice();
    }

    private static BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than these two are ignored. Both cases end in the same disconnect, but
            // the switch case sets the flag first so it is already true while the disconnect runs.
            switch (intent.getAction()) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    disconnect();
                    break;
            }
        }
    };

    private static void disconnectDevice() {
        // Disconnects only when a connection is up or still being made, so a broadcast while idle
        // does nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static BroadcastReceiver registeredReceiver;

    private static void registerDisconnectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process with one of the two actions reach the receiver.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(disconnectReceiver, intentFilter);
    }

    private static void unregisterDisconnectReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(disconnectReceiver);
    }

    /**
     * 初始化
     *
     * @param context applicationContext
     */
    public static void init(Context context) {
        // Must be set before registerDisconnectReceiver, which reads appContext to get the
        // LocalBroadcastManager.
        appContext = context;
        //设置参数
        MediaConfig.init(new MediaConfigImpl());

        MediaDataAccess.init(context);

        // Sign-in is given the application context explicitly, together with the build's 4G flag
        // and the app package name.
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.novatek_jxw_mkx_4g");


        registerDisconnectReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // A null appContext means init never ran and no receiver was registered, so there is
        // nothing to unregister.
        if (appContext != null) {
            unregisterDisconnectReceiver();
        }
    }
}
