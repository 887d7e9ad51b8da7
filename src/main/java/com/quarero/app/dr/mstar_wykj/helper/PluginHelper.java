/*
 * Wires the app's shared libraries together at startup and listens on the local broadcast bus for
 * disconnect and switch-device requests from DrHelper. init stores the context, initialises the
 * media, sign-in and device modules, registers the receiver and hands DrHelper a DrCallbackImpl;
 * release undoes only the registration.
 */
package com.quarero.app.dr.mstar_wykj.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar_wykj.BuildConfig;
import com.quarero.app.dr.mstar_wykj.device.DeviceKit;
import com.quarero.app.dr.mstar_wykj.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

    private static Context appContext;

    public static final String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";

    /**
     * Set to true when a switch-device broadcast arrives; this class never clears it.
     */
    public static boolean switchDevice;

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is raised before disconnecting so it is already true when the
                    // disconnect begins.
                    switchDevice = true;
                    disconnect();
                    break;
            }
        }
    };

    public static void disconnect() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        // Disconnecting is skipped when DeviceKit is neither connected nor connecting, so repeated
        // broadcasts do nothing once the link is down.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // LocalBroadcastManager delivers only broadcasts sent within this app process, so the two
        // actions must be sent through the same manager.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
    }

    /**
     * appContext must be assigned before registerActionReceiver, which needs it. DrHelper gets its
     * callback last, after DeviceKit is initialised.
     */
    public static void init(final Context context) {
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.mstar_wykj");
        registerActionReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }


    public static void release() {
        // appContext is null until init runs, so release before init does nothing; appContext is
        // kept afterwards.
        if (appContext != null) {
            unregisterActionReceiver();
        }
    }

}
