/*
 * Connects the ambarella_qx plugin to the shared dashcam library and lets other parts of the same
 * app process drop the device link through a local broadcast. init stores the context, then sets
 * up media config, media data access, sign-in, the device kit and the library callback, and
 * registers deviceReceiver. release undoes only that registration. Both broadcast actions end in
 * disconnectIfConnected, and the switch-device action also sets switchDevice for other code to
 * read.
 */
package com.quarero.app.dr.ambarella_qx.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.ambarella_qx.BuildConfig;
import com.quarero.app.dr.ambarella_qx.device.DeviceKit;
import com.quarero.app.dr.ambarella_qx.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";
    private static Context appContext;
    /**
     * Only ever set to true in this class; nothing here resets it.
     */
    public static boolean switchDevice;

    private static BroadcastReceiver receiver;
    /**
     * The receiver gets only the two actions added in registerDisconnectReceiver, and the case
     * labels must match those literals exactly; any other action string falls through the switch
     * and does nothing.
     */
    private static BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnectDevice();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is set before the disconnect call, so it is already true while
                    // disConnect runs.
                    switchDevice = true;
                    disconnectDevice();
                    break;
            }
        }
    };

    public static void disconnectDevice() {
        disconnectIfConnected();
    }

    /**
     * Calls disConnect only while the kit reports connected or connecting; when idle nothing
     * happens, so repeated disconnect broadcasts do not call disConnect again.
     */
    private static void disconnectIfConnected() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerDisconnectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // LocalBroadcastManager delivers only broadcasts sent within this app process, so outside
        // apps cannot reach this receiver.
        LocalBroadcastManager.getInstance(appContext)
                .registerReceiver(deviceReceiver, intentFilter);
    }

    private static void unregisterDisconnectReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(deviceReceiver);
    }

    public static void init(Context context) {
        // This must come before registerDisconnectReceiver, which passes appContext to
        // LocalBroadcastManager.
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        // Sign-in gets the application context rather than the caller's context, along with the 4G
        // flag from this plugin's BuildConfig and the plugin package name.
        SignInManager.init(context.getApplicationContext(),
                BuildConfig.ENABLE_4G,
                "com.quarero.app.dr.ambarella_qx");

        registerDisconnectReceiver();

        DeviceKit.init();

        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // The null check skips unregistering when init has never run, because the receiver was
        // then never registered.
        if (appContext != null) {
            unregisterDisconnectReceiver();
        }
    }
}
