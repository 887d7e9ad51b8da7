/*
 * Sets up the plugin and tears it down. init stores the context, initializes media config, data
 * access, sign-in, DeviceKit and DrHelper, and registers a local broadcast receiver; release
 * unregisters it. The receiver handles DrHelper's disconnect and switch-device broadcasts by
 * disconnecting DeviceKit when it is connected or connecting. A switch-device broadcast also
 * raises the static switchDevice flag first.
 */
package com.quarero.app.dr.mstar_xsy.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar_xsy.BuildConfig;
import com.quarero.app.dr.mstar_xsy.device.DeviceKit;
import com.quarero.app.dr.mstar_xsy.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static Context appContext;
    /**
     * Set to true by a switch-device broadcast; nothing in this class clears it.
     */
    public static boolean switchDevice;

    private static BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched against the same literal strings added to the filter in
            // registerActionReceiver, so the two lists must change together.
            switch (intent.getAction()) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    handleDisconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    handleDisconnect();
                    break;
            }
        }
    };

    public static void handleDisconnect() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        // A disconnect is sent only from the connected or connecting states, so repeated
        // broadcasts while already disconnected do nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting())
            DeviceKit.disConnect();
    }

    public final static String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // Registered with LocalBroadcastManager, so only broadcasts sent through this app's local
        // manager reach the receiver.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(deviceReceiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(deviceReceiver);
    }

    /**
     * appContext must be set before registerActionReceiver, which reads it. DrHelper.init comes last,
     * so DrHelper gets its callback only after DeviceKit is initialized.
     */
    public static void init(final Context context) {
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.mstar_xsy");
        registerActionReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // appContext is null until init runs, so calling release before init skips unregistering
        // instead of using a null context.
        if (appContext != null) {
            unregisterActionReceiver();
        }
    }
}
