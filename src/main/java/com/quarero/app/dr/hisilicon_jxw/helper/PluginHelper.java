/*
 * Holds the plugin's static setup. init stores the context and initialises media config, media
 * data access, sign-in and DeviceKit. It also registers a local broadcast receiver and installs a
 * DrCallbackImpl as DrHelper's callback. The receiver turns disconnect, switch-device and
 * background broadcasts into device disconnects. release unregisters the receiver and does nothing
 * when init has not run.
 */
package com.quarero.app.dr.hisilicon_jxw.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.hisilicon_jxw.BuildConfig;
import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;
import com.quarero.app.dr.hisilicon_jxw.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";
    private static Context appContext;

    /**
     * Set to true when a switch-device broadcast arrives, just before disconnecting; nothing in
     * this class resets it.
     */
    public static boolean switchDevice;

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.carnet.m.main.activity_bg":
                    // Goes through DrHelper's callback, which calls DeviceKit.disConnect without
                    // the connected-or-connecting check that disconnect() applies.
                    DrHelper.get().disConnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    disconnect();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 断开连接
     */
    public static void disconnect() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        // Only a connected or connecting device is disconnected; in any other state the call does
        // nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    /**
     * 注册广播
     */
    private static void registerActions() {
        IntentFilter dfActions = new IntentFilter();
        dfActions.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        dfActions.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        dfActions.addAction("com.quarero.carnet.m.main.activity_bg");

        // Reads appContext, so init must store it before registering.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, dfActions);
    }

    /**
     * 注销广播
     */
    private static void unregisterActions() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

    private static BroadcastReceiver receiver;

    /**
     * appContext keeps the context as given, while sign-in receives its application context.
     * registerActions comes after the appContext assignment because it reads that field, and the
     * DrHelper callback is installed last.
     */
    public static void init(final Context context) {


        appContext = context;

        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(appContext);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.hisilicon_jxw");
        registerActions();
        DeviceKit.init();


        DrHelper.init(new DrCallbackImpl());

    }

    public static void release() {
        // Guards against release before init, when appContext is still null and no receiver was
        // registered.
        if (appContext == null) {
            return;
        }
        unregisterActions();
    }
}
