/*
 * Sets up the plugin at startup and turns local broadcasts into device disconnects. init stores
 * the context, initialises media config, data access and sign-in, registers the broadcast
 * receiver, initialises DeviceKit, and finally installs DrCallbackImpl into DrHelper. release,
 * which DrCallbackImpl.release calls, unregisters the receiver.
 */
package com.quarero.app.dr.hisilicon.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.hisilicon.BuildConfig;
import com.quarero.app.dr.hisilicon.device.DeviceKit;
import com.quarero.app.dr.hisilicon.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
	private static final String logTag = "PluginHelper";
	private static Context appContext;
	private static BroadcastReceiver receiver;
	private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
					// The flag is set before disconnecting. The background action instead goes
					// through DrHelper's installed callback and disconnects whatever the current
					// state is.
					switchDevice = true;
					disconnectDevice();
					break;
				case "com.quarero.carnet.m.main.activity_bg":
					DrHelper.get().disConnect();
					break;
				case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
					disconnectDevice();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Set to true by the switch-device broadcast. Nothing in this class resets it.
	 */
	public static boolean switchDevice;

	public static void init(final Context context) {
		appContext = context;
		MediaConfig.init(new MediaConfigImpl());
		MediaDataAccess.init(context);
		SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.hisilicon");
		// registerActions needs appContext, so appContext must be assigned before this call.
		registerActions();
		DeviceKit.init();
		DrHelper.init(new DrCallbackImpl());
	}

	public static void disconnectDevice() {
		disconnectIfActive();
	}

	private static void disconnectIfActive() {
		// The disconnect runs only while connected or connecting, so a disconnect broadcast when
		// idle does nothing.
		if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
			DeviceKit.disConnect();
		}
	}

	private static void registerActions() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
		filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
		filter.addAction("com.quarero.carnet.m.main.activity_bg");
		LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, filter);
	}

	private static void unregisterActions() {
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
	}

	public static void release() {
		// appContext stays null until init runs, so calling release before init skips the
		// unregister step.
		if (appContext != null) {
			unregisterActions();
		}
	}
}
