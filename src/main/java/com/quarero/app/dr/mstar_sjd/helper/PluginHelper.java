/*
 * Sets the plugin up in init and takes part of it down in release, which DrCallbackImpl.release
 * calls. init stores the context, installs the media config, data access and sign-in, registers a
 * local broadcast receiver, starts DeviceKit, and finally hands DrHelper a DrCallbackImpl. The
 * receiver disconnects the device for both DrHelper actions it listens for, and the switch-device
 * action also raises the switchDevice flag.
 */
package com.quarero.app.dr.mstar_sjd.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar_sjd.BuildConfig;
import com.quarero.app.dr.mstar_sjd.device.DeviceKit;
import com.quarero.app.dr.mstar_sjd.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
	private static Context appContext;

    public static final String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";

	/**
	 * Set to true by the switch-device broadcast; this class never clears it.
	 */
	public static boolean switchDevice;

	public static void disconnect() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        // Only a connected or connecting device is disconnected; other states are left alone.
        if(DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    PluginHelper.disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is raised before disconnecting, so code reacting to the disconnect
                    // can already see that a device switch was requested.
                    switchDevice = true;
                    PluginHelper.disconnect();
                    break;
            }
        }
    };

    private static void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // Depends on appContext, which is why init assigns it before calling this method.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, filter);
    }

    private static void unregisterActionReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    }

	public static void init(final Context context) {
		// The context passed in is stored as given, while SignInManager below receives its
		// application context.
		appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.mstar_sjd");
        registerActionReceiver();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
	}

	public static void release() {
		// If init never ran, appContext is null and unregistering is skipped.
		if(appContext != null) unregisterActionReceiver();
	}
}
