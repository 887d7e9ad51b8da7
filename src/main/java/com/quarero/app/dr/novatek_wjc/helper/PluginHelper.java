/*
 * Wires the plugin into the app through static state. init stores the context, then sets up
 * MediaConfigImpl, media data access, sign-in, the local broadcast receiver, DeviceKit and
 * DrHelper in that order. release later unregisters the receiver. The receiver turns the
 * disconnect and switch-device broadcasts into a disconnect, and a switch also raises the public
 * switchDevice flag for other code to read.
 */
package com.quarero.app.dr.novatek_wjc.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_wjc.BuildConfig;
import com.quarero.app.dr.novatek_wjc.device.DeviceKit;
import com.quarero.app.dr.novatek_wjc.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static Context appContext;
    public static boolean switchDevice = false;

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT": {
                    disconnectDevice();
                    break;
                }
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE": {
                    // The flag is set before disconnecting, so it is already true while
                    // DeviceKit.disConnect runs.
                    switchDevice = true;
                    disconnectDevice();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public static void disconnectDevice() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        // Only a connected or connecting device is disconnected; otherwise the call does nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

    public static void init(final Context appContext) {
        // The context is stored first because registerActionReceiver below reads appContext to
        // reach LocalBroadcastManager.
        PluginHelper.appContext = appContext;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(appContext);
        SignInManager.init(appContext.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.novatek_wjc");
        registerActionReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // appContext is set only by init, so calling release before init skips unregistering
        // instead of using a null context.
        if (appContext != null) {
            unregisterActionReceiver();
        }
    }
}
