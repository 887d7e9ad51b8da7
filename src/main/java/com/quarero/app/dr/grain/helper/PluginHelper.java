/*
 * Sets up the plugin's shared services and listens for in-app broadcasts that ask the device link
 * to drop. init stores the context, then the media tab config, the database, the sign-in helper,
 * the action receiver, DeviceKit and finally DrHelper with DrCallbackImpl. release undoes only the
 * receiver registration. All state is static and shared.
 */
package com.quarero.app.dr.grain.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.grain.BuildConfig;
import com.quarero.app.dr.grain.device.DeviceKit;
import com.quarero.app.dr.grain.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";
    /**
     * Set to true by the switch-device broadcast and never reset within this class.
     */
    public static boolean switchDevice;
    private static Context appContext;

    public static void disconnect() {
        disconnectIfActive();
    }

    /**
     * A disconnect is sent only while the link is connected or connecting, so repeated requests on
     * an idle link do nothing.
     */
    private static void disconnectIfActive() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static BroadcastReceiver deviceActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT": {
                    disconnect();
                }
                break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE": {
                    // The flag is raised before disconnect() so it is already true when the
                    // teardown begins.
                    switchDevice = true;
                    disconnect();
                }
                break;
            }
        }
    };
    private static BroadcastReceiver registeredReceiver;

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(deviceActionReceiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(deviceActionReceiver);
    }

    /**
     * appContext must be assigned before registerActionReceiver, which reads it. DrHelper.init comes
     * last, after DeviceKit.init.
     */
    public static void init(final Context context) {
        appContext = context;
        // init config
        MediaConfig.init(new MediaConfigImpl());
        // init database
        MediaDataAccess.init(context);
        // init sign-in helper
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.grain");

        // register
        registerActionReceiver();

        // Other helper:
        DeviceKit.init();

        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // Skipped before init, because unregisterActionReceiver needs appContext.
        if (appContext != null) {
            unregisterActionReceiver();
        }
    }

}
