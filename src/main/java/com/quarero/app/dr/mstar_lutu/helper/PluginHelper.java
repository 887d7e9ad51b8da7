/*
 * Sets up this app as a DrHelper plugin and tears it down. init stores the context, registers the
 * media config, data access and sign-in, registers a local broadcast receiver, initializes
 * DeviceKit, and then hands DrHelper a DrCallbackImpl. The receiver reacts to DrHelper's
 * disconnect and switch-device broadcasts by disconnecting from the device when a connection is
 * active or being made. A switch-device broadcast also raises the static switchDevice flag.
 * release unregisters the receiver once init has stored a context.
 */
package com.quarero.app.dr.mstar_lutu.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar_lutu.BuildConfig;
import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.app.dr.mstar_lutu.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    /**
     * The receiver below filters on the DrHelper action strings, not on this constant.
     */
    public static final String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";
    /**
     * Set to true by a switch-device broadcast; nothing in this class resets it.
     */
    public static boolean switchDevice = false;
    private static Context appContext;

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions added in registerReceiver are delivered here.
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is raised before the disconnect starts, so it is already true
                    // during the disconnect.
                    PluginHelper.switchDevice = true;
                    PluginHelper.disconnect();
                    break;
            }
        }
    };

    public static void disconnect() {
        disconnectIfActive();
    }

    private static void disconnectIfActive() {
        // Only connected or connecting states trigger a disconnect, so repeated broadcasts do not
        // start a second one.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // LocalBroadcastManager delivers only broadcasts sent within this process through the same
        // manager.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, intentFilter);
    }

    private static void unregisterReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

    public static void init(final Context context) {
        // This must be set first, because registerReceiver and release both use it.
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.mstar_lutu");
        registerReceiver();
        DeviceKit.init();
        // DrHelper receives its callback last, after DeviceKit and the receiver are ready.
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // Skips unregistering when init never ran; appContext is not cleared afterwards.
        if (appContext!=null){
            unregisterReceiver();
        }
    }

}
