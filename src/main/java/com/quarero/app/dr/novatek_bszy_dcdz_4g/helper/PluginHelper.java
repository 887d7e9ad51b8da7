/*
 * Initializes the plugin's shared services and listens for app-local broadcasts that ask it to
 * drop the device connection. init stores the context, sets up media config, media data access,
 * sign-in and the device and helper kits, and registers a receiver. release unregisters that
 * receiver. A switch-device broadcast also sets a public static flag before disconnecting.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.BuildConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";
    /**
     * Set to true on a switch-device broadcast; nothing in this class sets it back to false.
     */
    public static boolean switchDevice = false;
    private static Context appContext;


    public static void disconnect() {
        disConnectDevices();
    }

    /***
     * 断开设备连接
     */
    private static void disConnectDevices() {
        // Only a connected or connecting device is told to disconnect, so repeated requests do
        // nothing once the device is idle.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }

    }

    /**
     * Both actions go to one receiver through the app-local broadcast manager, so only broadcasts
     * sent within this process reach it.
     */
    private static void registerReceiver12() {//注册广播
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        mIntentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(disconnectReceiver, mIntentFilter);
    }

    private static void unregisterReceiver12() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(disconnectReceiver);
    }

    private static BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the full action strings registered in registerReceiver12; any other action
            // falls through with no effect.
            switch (intent.getAction()) {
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

    private static BroadcastReceiver receiver;

    public static void init(final Context context) {
        // Must be stored before registerReceiver12 runs, because that method uses it to get the
        // local broadcast manager.
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        // Sign-in gets the application context rather than the passed one, along with the build's
        // 4G flag and this app's package name.
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G,
                "com.quarero.app.dr.novatek_bszy_dcdz_4g");
        registerReceiver12();

        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // A null context means init never ran, so no receiver was registered and there is nothing
        // to remove.
        if (appContext != null) {
            unregisterReceiver12();
        }

    }
}
