/*
 * Sets up the plugin's shared services and turns in-app disconnect or switch-device broadcasts
 * into a DeviceKit disconnect. init stores the context, wires media config, data access and
 * sign-in, registers the receiver, then starts DeviceKit and hands DrHelper a DrCallbackImpl.
 * release, reached through DrCallbackImpl.release, unregisters the receiver. All state is static.
 */
package com.quarero.app.dr.jieli.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.jieli.BuildConfig;
import com.quarero.app.dr.jieli.device.DeviceKit;
import com.quarero.app.dr.jieli.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

    private static final String pluginLogTag = "PluginHelper";
    private static Context context;
    private static BroadcastReceiver receiver;
    /**
     * Set to true when a switch-device broadcast arrives, just before the disconnect starts. This
     * class never clears it.
     */
    public static boolean switchDevice = false;

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action =intent.getAction();
            // Any action other than the two registered ones is ignored.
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
            }
        }
    };

    public static void disconnect() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        // Disconnects only from the connected or connecting state, so a repeat broadcast while
        // already disconnecting or disconnected does nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
    }

    public static void init(Context context) {
        // The context must be stored first, because registerActionReceiver reads it. DrHelper.init runs
        // last, once DeviceKit is initialised.
        PluginHelper.context = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        // SignInManager gets the application context, while MediaDataAccess and the stored field
        // use the context as given.
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.jieli");
        registerActionReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // The null check skips unregistering when init never ran, since getInstance needs the
        // stored context.
        if (context != null) {
            unregisterActionReceiver();
        }
    }
}
