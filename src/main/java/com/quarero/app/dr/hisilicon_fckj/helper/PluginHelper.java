/*
 * Sets up the plugin's shared services and installs DrCallbackImpl into DrHelper. Local broadcasts
 * then trigger disconnects. init has to run first: it stores the context that registerReceivers
 * and unregisterReceivers both use. release unregisters only once that context is set.
 */
package com.quarero.app.dr.hisilicon_fckj.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.hisilicon_fckj.BuildConfig;
import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;
import com.quarero.app.dr.hisilicon_fckj.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

    private static final String logTag = "PluginHelper";

    private static Context appContext;

    private static BroadcastReceiver receiver;

    /**
     * Set to true when a switch-device broadcast arrives; nothing in this class resets it.
     */
    public static boolean switchDevice;

    /**
     * The disconnect and switch-device actions go through DeviceKit only when a connection exists
     * or is being made. The background action calls DrHelper's disConnect without that check.
     */
    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    handleDisconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    handleDisconnect();
                    break;
                case "com.quarero.carnet.m.main.activity_bg":
                    DrHelper.get().disConnect();
                    break;
            }
        }
    };

    public static void handleDisconnect() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        // Avoids a second disconnect when the device is already disconnected or disconnecting.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        intentFilter.addAction("com.quarero.carnet.m.main.activity_bg");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, intentFilter);
    }

    private static void unregisterReceivers() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

    /**
     * The context is stored first because registerReceivers reads it, and the receiver is
     * registered before DeviceKit.init and DrHelper.init run; SignInManager gets the application
     * context rather than the one passed in.
     */
    public static void init(final Context appContext) {

        PluginHelper.appContext = appContext;

        MediaConfig.init(new MediaConfigImpl());

        MediaDataAccess.init(appContext);

        SignInManager.init(appContext.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.hisilicon_fckj");

        registerReceivers();

        DeviceKit.init();

        DrHelper.init(new DrCallbackImpl());

    }

    public static void release() {
        // If init never ran the context is null, so there is no receiver to unregister and nothing
        // is done.
        if (appContext != null) {
            unregisterReceivers();
        }
    }
}
