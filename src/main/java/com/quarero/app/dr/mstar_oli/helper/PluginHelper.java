/*
 * Sets up the app's plugin services and drops the device connection when a broadcast asks for it.
 * init stores the context first, because registering the receiver and later removing it both get
 * LocalBroadcastManager from that context. It then sets up media config, media data access and
 * sign-in, registers the receiver, sets up DeviceKit and finally installs a DrCallbackImpl into
 * DrHelper. The receiver answers disconnect and switch-device broadcasts by dropping any live or
 * pending connection, and the switch case also raises the shared switchDevice flag. release undoes
 * only the registration, and only after init has run.
 */
package com.quarero.app.dr.mstar_oli.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar_oli.BuildConfig;
import com.quarero.app.dr.mstar_oli.device.DeviceKit;
import com.quarero.app.dr.mstar_oli.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

    public static final String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";
    private static Context appContext;
    /**
     * Set to true when a switch-device broadcast arrives, just before the disconnect.
     */
    public static boolean switchDevice = false;

    private static BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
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

    public static void disconnect() {
        disconnectIfConnected();
    }

    /**
     * Disconnects only when DeviceKit reports connected or connecting, so a repeated request does
     * nothing once the link is down.
     */
    private static void disconnectIfConnected() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerDisconnectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(disconnectReceiver, filter);
    }

    private static void unregisterDisconnectReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(disconnectReceiver);
    }

    public static void init(Context context) {
        appContext = context;

        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.mstar_oli");
        registerDisconnectReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // Skipped before init, since appContext is still null then.
        if (appContext != null) {
            unregisterDisconnectReceiver();
        }
    }
}
