/*
 * Wires the device plugin together at start-up and tears it down. init stores the application
 * context, sets up media config, data access and sign-in, and registers a local receiver. It then
 * initialises DeviceKit and hands DrHelper a DrCallbackImpl. The receiver turns disconnect and
 * switch-device broadcasts into a DeviceKit disconnect, raising the shared switchDevice flag first
 * in the switch case. release, reached through DrCallbackImpl.release, unregisters the receiver.
 */
package com.quarero.app.dr.mstar.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar.BuildConfig;
import com.quarero.app.dr.mstar.device.DeviceKit;
import com.quarero.app.dr.mstar.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static Context appContext;
    /**
     * Set to true when a switch-device broadcast arrives; nothing in this class clears it.
     */
    public static boolean switchDevice;

    public static final String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";

    public static void disconnectDevice(){
        disconnectIfActive();
    }

    private static void disconnectIfActive() {
        // Disconnects only when connected or connecting, so a repeated broadcast after the device
        // is already disconnected does nothing.
        if(DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnectDevice();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is raised before disconnecting, so it is already set while the
                    // disconnect runs.
                    switchDevice = true;
                    disconnectDevice();
            }
        }
    };

    private static void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(controlReceiver, intentFilter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(controlReceiver);
    }

    public static void init(Context applicationContext) {
        // Must be assigned before registerActionReceiver, which needs appContext.
        appContext = applicationContext;

        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(applicationContext);
        SignInManager.init(applicationContext.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.mstar");

        registerActionReceiver();

        // DrHelper is initialised last, after DeviceKit, which the DrCallbackImpl methods read.
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // appContext stays null until init runs, so calling release before init does nothing.
        if (appContext != null)
            unregisterActionReceiver();
    }
}
