/*
 * Sets up the plugin at start-up and turns two local broadcasts into device disconnects. init
 * stores the context, then initialises media config, media data access, sign-in, the broadcast
 * receiver, the device kit and the DrHelper callback, in that order. The receiver disconnects the
 * device on either action, and the switch-device action also raises the public switchDevice flag.
 * release unregisters the receiver, and it does nothing unless init has stored a context.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_rs_4g.BuildConfig;
import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

/**
 * 插件侧帮助类
 *
 */
public class PluginHelper {
    private static final String TAG = PluginHelper.class.getSimpleName();
    private static Context context;
    private static BroadcastReceiver receiver;

    /**
     * Becomes true when a switch-device broadcast arrives; nothing in this class sets it back to
     * false.
     */
    public static boolean switchDevice;

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions registered in registerReceiver16 reach this switch, and any
            // other action falls through with no effect.
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is raised before disconnect() runs, so it is already true while the
                    // disconnect is in progress.
                    switchDevice = true;
                    disconnect();
                    break;
            }
        }
    };

    public static void disconnect() {
        disconnectDevice();
    }

    private static void disconnectDevice() {
        // disConnect is called only while the kit reports connected or connecting, so a broadcast
        // that arrives while idle does nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerReceiver16() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // Registration goes through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, intentFilter);

    }

    private static void unregisterReceiver16() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
    }

    public static void init(Context context) {
        // The context must be stored first, because registerReceiver16 and later
        // unregisterReceiver16 both read this field.
        PluginHelper.context = context;

        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);

        // 登录
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.novatek_bszy_rs_4g");

        registerReceiver16();

        DeviceKit.init();

        DrHelper.init(new DrCallbackImpl());

    }

    public static void release() {
        // If init never ran there is no context to build the LocalBroadcastManager from, so the
        // call is skipped.
        if (context != null) {
            unregisterReceiver16();
        }
    }

}
