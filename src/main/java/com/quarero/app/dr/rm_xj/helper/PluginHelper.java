/*
 * Sets up the app's device and media-list wiring in init, listens for local disconnect and
 * switch-device broadcasts, and removes the broadcast registration in release. init must run
 * first, because it stores the context that the receiver registration uses and hands
 * DrCallbackImpl to DrHelper.
 */
package com.quarero.app.dr.rm_xj.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.rm_xj.BuildConfig;
import com.quarero.app.dr.rm_xj.device.DeviceKit;
import com.quarero.app.dr.rm_xj.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

/**
 * 用来处理与插件相关联的事宜，主要是释放资源之类的
 */

public class PluginHelper {
    private static final String PLUGIN_HELPER_TAG = "PluginHelper";

    /**
     * Set to true when a switch-device broadcast arrives; nothing in this class resets it.
     */
    public static boolean switchDevice;

    /**
     * Holds the Context passed to init unchanged, while SignInManager is given its application
     * context. It also records whether init has run, which release checks.
     */
    private static Context APP_CONTEXT;
    private static BroadcastReceiver receiver;

    private static BroadcastReceiver deviceActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in the registration filter arrive here, so the action is not
            // null; both lead to a disconnect.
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

    public static void disconnect() {
        disconnectIfActive();
    }
    private static void disconnectIfActive() {
        // Does nothing unless the device is connected or connecting.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }
    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(APP_CONTEXT).registerReceiver(deviceActionReceiver, filter);
    }
    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(APP_CONTEXT).unregisterReceiver(deviceActionReceiver);
    }

    public static void init(final Context act) {
        APP_CONTEXT = act;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(act);

        SignInManager.init(act.getApplicationContext(),
                BuildConfig.ENABLE_4G, "com.quarero.app.dr.rm_xj");

        // The receiver is registered before DeviceKit and DrHelper are initialised, using the
        // APP_CONTEXT set at the top of init.
        registerActionReceiver();
        DeviceKit.init();

        DrHelper.init(new DrCallbackImpl());
    }
    public static void release() {
        // Skips unregistering when init never ran, since APP_CONTEXT is then still null. The field
        // is not cleared afterwards.
        if (APP_CONTEXT != null) {
            unregisterActionReceiver();
        }
    }
}
