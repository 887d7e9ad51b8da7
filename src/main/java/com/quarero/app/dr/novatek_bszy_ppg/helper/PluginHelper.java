/*
 * Sets up the dash-cam plugin and reacts to its disconnect requests. init stores the context,
 * initializes the media, sign-in, device and DrHelper layers, and registers one local receiver for
 * two actions. Both actions drop the device link when one is open or opening, and the switch
 * action also raises switchDevice. release unregisters that receiver only if init has stored a
 * context, so init must run first.
 */
package com.quarero.app.dr.novatek_bszy_ppg.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_ppg.BuildConfig;
import com.quarero.app.dr.novatek_bszy_ppg.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_ppg.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

    private static Context context;
    /**
     * Only ever set to true here, just before the disconnect, so it is already true when the
     * switch-device disconnect begins.
     */
    public static boolean switchDevice;

    /**
     * Covers a link still being set up as well as an open one; with neither, it does nothing.
     */
    private static void disconnectDevice() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()){
            DeviceKit.disConnect();
        }
    }

    /**
     * A single static instance, so register and unregister refer to the same object.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter in registerBroadcast lets only these two actions through.
            switch (intent.getAction()) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // 切换
                    switchDevice = true;
                    disconnect();
                    break;
            }
        }
    };

    public static void disconnect() {
        disconnectDevice();
    }

    private static void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // Only broadcasts sent in-process through the same LocalBroadcastManager reach this
        // receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private static void unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void init(Context context) {
        // Stored before registerBroadcast, which needs it.
        PluginHelper.context = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        // Sign-in gets the application context rather than the one passed in, plus the 4G build
        // flag.
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.novatek_bszy_ppg");
        registerBroadcast();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // A null context means init never ran, so there is no registration to undo.
        if (context != null) {
            unRegisterBroadcast();
        }
    }

}
