/*
 * Wires the app into the shared DrHelper framework and turns local disconnect and switch-device
 * broadcasts into a device disconnect. init stores the context, sets up media config, media data
 * access and sign-in, registers the receiver, initializes DeviceKit and installs DrCallbackImpl as
 * the DrHelper callback last. release, reached through DrCallbackImpl, unregisters the receiver
 * with the stored context, so it does nothing unless init ran first. All state is static and
 * shared across the process.
 */
package com.quarero.app.dr.mstar_xsy_lh.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar_xsy_lh.BuildConfig;
import com.quarero.app.dr.mstar_xsy_lh.device.DeviceKit;
import com.quarero.app.dr.mstar_xsy_lh.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    public static final String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";
    /**
     * Set to true when a switch-device broadcast arrives, just before the disconnect it triggers.
     */
    public static boolean switchDevice;
    private static Context context;
    private static BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A disconnect broadcast disconnects directly, and a switch-device broadcast first
            // sets switchDevice. Any other action is ignored.
            if (!action.equals("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT")) {
                if (action.equals("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE")) {
                    PluginHelper.switchDevice = true;
                    PluginHelper.disconnectDevice();
                }
            } else {
                PluginHelper.disconnectDevice();
            }
        }
    };

    public static void disconnectDevice() {
        disconnectIfActive();
    }

    private static void disconnectIfActive() {
        // A disconnect is issued only while connected or connecting, so a repeated broadcast after
        // disconnecting does nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerDisconnectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // Needs context, so init must assign it first. LocalBroadcastManager delivers only
        // broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(context).registerReceiver(disconnectReceiver, intentFilter);
    }

    public static void release() {
        // context stays null until init runs, so this check skips unregistering a receiver that
        // was never registered.
        if (context != null) {
            unregisterDisconnectReceiver();
        }
    }

    private static void unregisterDisconnectReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(disconnectReceiver);
    }

    public static void init(final Context appContext) {
        // Order matters: context must be set before registerDisconnectReceiver, and DrHelper
        // receives its callback only after DeviceKit is initialized.
        context = appContext;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(appContext);
        SignInManager.init(appContext.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.mstar_xsy_lh");
        registerDisconnectReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }
}
