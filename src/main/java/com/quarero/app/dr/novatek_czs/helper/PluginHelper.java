/*
 * Sets up the plugin and turns local broadcasts into device disconnects. init must run first: it
 * stores the context, initialises media config, data access and sign-in, registers the receiver,
 * initialises DeviceKit, and installs a DrCallbackImpl in DrHelper. release, reached through
 * DrCallbackImpl.release, unregisters the receiver only once init has stored a context. Both
 * broadcast actions disconnect the device, and the switch-device action also sets switchDevice
 * first.
 */
package com.quarero.app.dr.novatek_czs.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_czs.BuildConfig;
import com.quarero.app.dr.novatek_czs.device.DeviceKit;
import com.quarero.app.dr.novatek_czs.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static Context appContext;
    /**
     * Set to true by the switch-device broadcast before disconnecting; nothing in this class ever
     * sets it back to false.
     */
    public static boolean switchDevice;

    public static void disconnectDevice() {
        disconnectIfConnected();
    }

    /**
     * Disconnects only while connected or still connecting, so a request on an idle device does
     * nothing.
     */
    private static void disconnectIfConnected() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent within
        // this app's process reach it.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(deviceReceiver, filter);
    }

    private static void unregisterActions() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(deviceReceiver);
    }

    private static BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    PluginHelper.disconnectDevice();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    PluginHelper.disconnectDevice();
                    break;
            }
        }
    };

    public static void init(final Context context) {
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        // SignInManager gets the application context and the same 4G flag that DrCallbackImpl.is4G
        // returns.
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.novatek_czs");
        registerActions();
        DeviceKit.init();
        // The DrCallbackImpl is installed only after DeviceKit.init has run.
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // appContext stays null until init runs, so calling release before init unregisters
        // nothing.
        if (appContext != null) unregisterActions();
    }
}
