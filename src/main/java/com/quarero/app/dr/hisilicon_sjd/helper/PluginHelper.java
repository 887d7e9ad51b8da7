/*
 * Sets up the plugin's app-wide services and listens for in-app broadcasts that end the device
 * connection. init stores the context, sets up media config, data access, sign-in and the device
 * kit, registers the receiver and installs the DrHelper callback. release unregisters the receiver
 * through the same stored context, so it only does work after init. The receiver maps each of
 * three actions to a disconnect path, and raises the shared switchDevice flag when a device switch
 * is requested. All state is static and shared by every caller.
 */
package com.quarero.app.dr.hisilicon_sjd.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.hisilicon_sjd.BuildConfig;
import com.quarero.app.dr.hisilicon_sjd.device.DeviceKit;
import com.quarero.app.dr.hisilicon_sjd.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";

    /**
     * Set to true only by the switch-device broadcast; nothing in this class resets it to false.
     */
    public static boolean switchDevice = false;

    /**
     * Set by init and used to find the LocalBroadcastManager for both registration and
     * unregistration; it stays null until init runs, which release checks.
     */
    private static Context appContext;

    private static BroadcastReceiver deviceReceiver;

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is raised before disconnecting, so it is already true by the time
                    // DeviceKit.disConnect runs.
                    switchDevice = true;
                    disconnect();
                    break;
                // Unlike the other two actions, this one disconnects through DrHelper and skips
                // the connected/connecting check.
                case "com.quarero.carnet.m.main.activity_bg":
                    DrHelper.get().disConnect();
                    break;
            }
        }
    };

    public static void disconnect() {
        disconnectDevice();
    }

    private static void disconnectDevice() {
        // Only calls disConnect when a connection exists or is in progress; when idle it does
        // nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        filter.addAction("com.quarero.carnet.m.main.activity_bg");
        // Registering with LocalBroadcastManager means only broadcasts sent through that same
        // in-process manager reach the receiver.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
    }

    public static void init(Context context) {
        appContext = context;

        MediaConfig.init(new MediaConfigImpl()/*根据项目替换为相应的Impl实现*/);

        MediaDataAccess.init(context);

        // SignInManager gets the application context, while MediaDataAccess gets the context
        // exactly as passed.
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.hisilicon_sjd");

        registerActionReceiver();

        DeviceKit.init();

        DrHelper.init(new DrCallbackImpl()/*根据项目替换为相应的Impl实现*/);
    }

    public static void release() {
        // Calling release before init does nothing, because appContext is still null.
        if (appContext != null) {
            unregisterActionReceiver();
        }
    }
}
