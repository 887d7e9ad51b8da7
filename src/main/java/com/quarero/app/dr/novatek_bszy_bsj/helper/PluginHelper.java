/*
 * Connects the app to the shared dash-cam library at startup and listens for two local broadcasts
 * that end the device connection. init stores the context and sets up media config, data access,
 * sign-in, the receiver and DeviceKit, then registers a DrCallbackImpl with DrHelper. release,
 * reached through DrCallbackImpl.release, unregisters the receiver. All fields are static, so
 * every caller shares one receiver and one context.
 */
package com.quarero.app.dr.novatek_bszy_bsj.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_bsj.BuildConfig;
import com.quarero.app.dr.novatek_bszy_bsj.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_bsj.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";

    private static BroadcastReceiver localReceiver;
    /**
     * Both actions lead to the same disconnect. The switch-device action first sets switchDevice
     * to true, so code that reads the flag can tell a device switch from a plain disconnect.
     */
    private static BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;

                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    disconnect();
                    break;
            }
        }
    };

    public static boolean switchDevice;

    private static Context context;

    public static void disconnect() {
        disconnectIfConnected();
    }

    /**
     * The disconnect runs only while the device is connected or connecting, so a broadcast that
     * arrives after the connection has dropped does nothing.
     */
    private static void disconnectIfConnected() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceReceiver, filter);
    }

    private static void unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceReceiver);
    }


    /**
     * context must be set before registerBroadcast, which uses it. DrHelper.init comes last, so
     * DrCallbackImpl is registered only after DeviceKit.init has run.
     */
    public static void init(final Context appContext) {
        context = appContext;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(appContext);
        SignInManager.init(appContext.getApplicationContext(), BuildConfig.ENABLE_4G,
                "com.quarero.app.dr.novatek_bszy_bsj");
        registerBroadcast();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    /**
     * The null check keeps release before init from calling LocalBroadcastManager.getInstance
     * without a context.
     */
    public static void release() {
        if (context != null) {
            unRegisterBroadcast();
        }
    }
}
