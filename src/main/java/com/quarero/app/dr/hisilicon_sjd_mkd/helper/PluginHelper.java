/*
 * Sets up the plugin's shared services and turns three local broadcasts into device disconnects.
 * init stores the context, sets up media config, media data access and sign-in, and registers the
 * receiver. It then initialises DeviceKit and installs a DrCallbackImpl into DrHelper. release,
 * reached from DrCallbackImpl.release, unregisters the receiver and does nothing if init never
 * ran.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.hisilicon_sjd_mkd.BuildConfig;
import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;
import com.quarero.app.dr.hisilicon_sjd_mkd.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

    private static final String TAG = "PluginHelper";

    /**
     * Set to true by the switch-device broadcast before disconnecting; nothing in this class
     * clears it.
     */
    public static boolean switchDevice;

    private static Context appContext;
    private static BroadcastReceiver receiver;

    public static void disconnectDevice() {
        disconnectIfConnected();
    }

    /**
     * The disconnect and switch-device actions disconnect only a device that is connected or
     * connecting. The background action calls DrHelper.get().disConnect instead, without that
     * check.
     */
    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnectDevice();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    disconnectDevice();
                    break;
                case "com.quarero.carnet.m.main.activity_bg":
                    DrHelper.get().disConnect();
                    break;
                default:
                    break;
            }
        }
    };

    private static void disconnectIfConnected() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        filter.addAction("com.quarero.carnet.m.main.activity_bg");
        // Registered with LocalBroadcastManager, so these actions arrive only when sent through it
        // within the same process.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

    public static void init(final Context context) {
        // This must be assigned before registerActionReceiver, which resolves LocalBroadcastManager
        // from appContext.
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.hisilicon_sjd_mkd");

        registerActionReceiver();

        // DeviceKit is initialised before DrHelper receives the callback that delegates to it.
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        if (appContext != null) {
            unregisterActionReceiver();
        }
    }
}
