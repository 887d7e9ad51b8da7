/*
 * Sets up app-wide services once a context is supplied: media list config and data access,
 * sign-in, a local broadcast receiver, the device kit and a DrHelper callback. The receiver
 * listens for two in-process actions, and both end the device link through disconnect. The switch
 * action also sets the public switchDevice flag first. release only unregisters the receiver once
 * init has stored the context, so init must run first.
 */
package com.quarero.app.dr.mstar_llht.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar_llht.BuildConfig;
import com.quarero.app.dr.mstar_llht.device.DeviceKit;
import com.quarero.app.dr.mstar_llht.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    /**
     * Holds the context given to init; registering and unregistering the receiver both pass it to
     * LocalBroadcastManager, and it stays null until init runs.
     */
    private static Context appContext;
    public static void disconnect() {
        disconnectIfConnected();
    }
    /**
     * Acts only when DeviceKit reports connected or connecting, so calling disconnect while idle
     * does nothing.
     */
    private static void disconnectIfConnected() {
        if(DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }
    /**
     * Public so other code can read it; nothing in this class sets it back to false.
     */
    public static boolean switchDevice = false;
    public static final String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";


    private static BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The case strings must match the actions added in registerActionReceiver exactly; any
            // other action falls through and is ignored.
            switch (intent.getAction()){
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is set before disconnect runs, so it is already true while the
                    // disconnect happens.
                    switchDevice = true;
                    disconnect();
                    break;
            }
        }
    };
    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // LocalBroadcastManager delivers only broadcasts sent inside this process through the same
        // manager instance.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(disconnectReceiver, filter);
    }
    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(disconnectReceiver);
    }

    public static void init(final Context appContext) {
        // Must come first because registerActionReceiver reads this static field.
        PluginHelper.appContext = appContext;

        //init media list
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(appContext);

        //init sign
        SignInManager.init(appContext.getApplicationContext(), BuildConfig.ENABLE_4G,"com.quarero.app.dr.mstar_llht");


        registerActionReceiver();
        DeviceKit.init();

        DrHelper.init(new DrCallbackImpl());
    }
    public static void release() {
        // Skips unregistering when init never ran, so LocalBroadcastManager.getInstance is never
        // handed a null context.
        if(appContext != null) {
            unregisterActionReceiver();
        }
    }
}
