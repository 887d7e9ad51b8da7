/*
 * Wires the dashcam plugin's library singletons together at startup and turns two local broadcast
 * actions into device disconnects. init stores the context, sets up media config, media data
 * access and sign-in, subscribes the receiver, and then starts DeviceKit and DrHelper. release
 * undoes only the subscription. Both broadcast actions end in disconnectIfActive, and the switch
 * action first raises the public switchDevice flag.
 */
package com.quarero.app.dr.novatek_wh.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_wh.BuildConfig;
import com.quarero.app.dr.novatek_wh.device.DeviceKit;
import com.quarero.app.dr.novatek_wh.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

    private static Context context;
    private static final String TAG = "PluginHelper";
    private static BroadcastReceiver pendingReceiver;

    /**
     * Public, and only ever set to true in this class; a switch-device broadcast raises it and
     * nothing here lowers it again.
     */
    public static boolean switchDevice = false;

    public static void disconnectDevice() {
        disconnectIfActive();
    }

    /**
     * Skips the DeviceKit call when it is neither connected nor connecting, so a disconnect
     * broadcast while idle does nothing.
     */
    private static void disconnectIfActive() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    /**
     * 注册设备动作广播（通过 LocalBroadcast）。
     */
    private static void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceActionReceiver, filter);
    }

    /**
     * 注销设备动作 LocalBroadcast。
     */
    private static void unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceActionReceiver);
    }

    /**
     * Created when the class loads, so it already exists before init registers it.
     * LocalBroadcastManager delivers only the two actions that registerBroadcast adds to the
     * filter.
     */
    private static BroadcastReceiver deviceActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnectDevice();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is raised before disconnecting, so it is already true while the
                    // disconnect runs.
                    switchDevice = true;
                    disconnectDevice();
                    break;
            }
        }
    };

    public static void init(Context ctx) {
        // Must be assigned before registerBroadcast, which reads it.
        context = ctx;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(ctx);
        // Sign-in gets the application context rather than ctx, together with the build's 4G
        // switch and a package-name string.
        SignInManager.init(ctx.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.novatek_wh");
        registerBroadcast();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // context stays null until init runs, so calling release before init skips unregistering a
        // receiver that was never registered.
        if (context != null) {
            unRegisterBroadcast();
        }
    }
}
