/*
 * Wires the app into the shared DR library at startup and removes its broadcast hook on release.
 * init stores the context, installs the media tab config, data access and sign-in, registers a
 * local broadcast receiver, initialises DeviceKit and finally hands DrHelper a DrCallbackImpl.
 * DrCallbackImpl.release calls back into release. The receiver disconnects on either action, and a
 * switch also sets the public switchDevice flag.
 */
package com.quarero.app.dr.ark.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.ark.BuildConfig;
import com.quarero.app.dr.ark.device.DeviceKit;
import com.quarero.app.dr.ark.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";

    /**
     * Set to true on a switch-device broadcast; nothing in this class sets it back to false.
     */
    public static boolean switchDevice;

    private static Context appContext;
    /**
     * The action strings in this switch must match the ones added to the filter in
     * registerActionReceiver, or broadcasts are never delivered here.
     */
    private static BroadcastReceiver localReceiver, deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnectDevice();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    disconnectDevice();
                    break;
            }
        }
    };

    public static void disconnectDevice() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        // The disconnect is sent only while DeviceKit reports connected or connecting, so repeated
        // broadcasts do not disconnect an already idle device.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // Depends on appContext, so init has to assign it before this runs.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(deviceReceiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(deviceReceiver);
    }

    public static void init(Context context) {
        // Must be set before registerActionReceiver. release also uses it as the sign that init
        // ran and the receiver is registered.
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        // Sign-in receives the application context, while appContext keeps the context exactly as
        // passed in.
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.ark");

        registerActionReceiver();
        DeviceKit.init();

        // DrHelper gets its callback last, after DeviceKit and the receiver are ready.
        DrHelper.init(new DrCallbackImpl());
    }


    public static void release() {
        // Guards against release before init, when appContext is still null and no receiver was
        // registered.
        if (appContext != null) {
            unregisterActionReceiver();
        }
    }
}
