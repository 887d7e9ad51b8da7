/*
 * Starts and stops the plugin. init stores the application context, installs this device's media
 * tab layout, sets up media data access and sign-in, and registers a local broadcast receiver. It
 * then initializes DeviceKit and installs DrCallbackImpl as the DrHelper callback. The receiver
 * disconnects the device on the disconnect and switch-device actions. release, reached through
 * DrCallbackImpl.release, unregisters the receiver.
 */
package com.quarero.app.dr.novatek_xwl.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_xwl.BuildConfig;
import com.quarero.app.dr.novatek_xwl.device.DeviceKit;
import com.quarero.app.dr.novatek_xwl.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

    private static final String TAG = "PluginHelper";
    /**
     * Set by init. registerActionReceiver and unregisterActionReceiver read it, and release uses
     * it to tell whether init ran.
     */
    private static Context appContext;
    private static BroadcastReceiver localReceiver;
    /**
     * This class only ever sets it to true, on the switch-device action.
     */
    public static boolean switchDevice;

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // The flag is already true by the time disconnect runs.
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE": {
                    switchDevice = true;
                    disconnect();
                }
                break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT": {
                    disconnect();
                }
                break;
            }
        }
    };

    public static void disconnect() {
        disconnectIfActive();
    }

    /**
     * Does nothing unless DeviceKit reports connected or connecting, so a repeated broadcast does
     * not disconnect twice.
     */
    private static void disconnectIfActive() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerActionReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

    public static void init(Context appContext) {
        // Must be assigned before registerActionReceiver, which gets the LocalBroadcastManager
        // from this context.
        PluginHelper.appContext = appContext;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(appContext);
        SignInManager.init(appContext.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.novatek_xwl");
        //register
        registerActionReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // Skips unregistering when init never ran, since only init registers the receiver.
        if (appContext != null) {
            unregisterActionReceiver();
        }
    }
}
