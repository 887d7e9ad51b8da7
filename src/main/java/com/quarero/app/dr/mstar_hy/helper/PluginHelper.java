/*
 * Sets up the plugin's shared services and listens for local disconnect and switch-device
 * broadcasts. init stores the context, installs the media configuration and data access, signs in,
 * registers the receiver, initializes DeviceKit and then hands DrHelper a DrCallbackImpl. release,
 * which that callback's release calls, unregisters the receiver. All state is static, so the
 * receiver and the context are shared across the process.
 */
package com.quarero.app.dr.mstar_hy.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar_hy.BuildConfig;
import com.quarero.app.dr.mstar_hy.device.DeviceKit;
import com.quarero.app.dr.mstar_hy.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    /**
     * Null until init runs; release treats a non-null value as the sign that the receiver was
     * registered.
     */
    private static Context appContext;

    public static boolean switchDevice;

    public static final String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A switch-device broadcast sets switchDevice before disconnecting, so code that
            // reacts to the disconnect can tell it apart from a plain disconnect.
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnectDevice();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    disconnectDevice();
                    break;
            }
        }
    };

    public static void disconnectDevice() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        // Disconnects only from the connected or connecting state; a device that is already
        // disconnected or disconnecting is left alone.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, filter);

    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

    /**
     * 初始化配置
     */
    public static void init(final Context mContext) {
        // The context is stored first because MediaDataAccess and registerActionReceiver below use
        // it, the latter to get LocalBroadcastManager.
        appContext = mContext;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(appContext);
        SignInManager.init(mContext.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.mstar_hy");
        registerActionReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // Skips unregistering when init never ran, since there is then no context to get the
        // broadcast manager from.
        if (null != appContext) {
            unregisterActionReceiver();
        }
    }
}
