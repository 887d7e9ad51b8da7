/*
 * Sets up the plugin's shared services and listens for local disconnect and switch-device
 * broadcasts. init stores the context, initialises media config, data access, sign-in and
 * DeviceKit, registers the receiver, and finally installs DrCallbackImpl in DrHelper. release,
 * reached through DrCallbackImpl.release, unregisters the receiver. Both broadcasts end in
 * disconnectIfConnected, and the switch-device broadcast also sets the public switchDevice flag.
 */
package com.quarero.app.dr.novatek_mxsx.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_mxsx.BuildConfig;
import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;
import com.quarero.app.dr.novatek_mxsx.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {

	private static final String TAG = "PluginHelper";
	/**
	 * Set to true by the switch-device broadcast. Nothing in this class resets it.
	 */
	public static boolean switchDevice;
	private static Context appContext;
	private static BroadcastReceiver localReceiver;
	/**
	 * Created once per class load, so registerBroadcast and unRegisterBroadcast act on the same
	 * receiver instance.
	 */
	private static BroadcastReceiver deviceActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
				disconnectDevice();
				break;
			case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
				switchDevice = true;
				disconnectDevice();
				break;
			default:
				break;
			}
		}
	};

	public static void disconnectDevice() {
		disconnectIfConnected();
	}

	private static void disconnectIfConnected() {
		// Disconnects only while the device is connected or connecting, so a repeated broadcast
		// after disconnection does nothing.
		if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
			DeviceKit.disConnect();
		}
	}

	private static void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
		intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
		// Registered with LocalBroadcastManager, so only broadcasts sent through the app's local
		// manager reach this receiver.
		LocalBroadcastManager.getInstance(appContext).registerReceiver(deviceActionReceiver, intentFilter);
	}

	private static void unRegisterBroadcast() {
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(deviceActionReceiver);
	}

	public static void init(Context ctx) {
		// appContext must be set before registerBroadcast, which reads it. DrHelper is handed its
		// callback last, after DeviceKit is initialised.
		appContext = ctx;
		MediaConfig.init(new MediaConfigImpl());
		MediaDataAccess.init(ctx);
		SignInManager.init(ctx.getApplicationContext(),BuildConfig.ENABLE_4G,"com.quarero.app.dr.novatek_mxsx");
		registerBroadcast();
		DeviceKit.init();
		DrHelper.init(new DrCallbackImpl());
	}

	public static void release() {
		// appContext stays null until init runs, so calling release before init skips
		// unregistering instead of calling LocalBroadcastManager with no context.
		if (appContext != null) {
			unRegisterBroadcast();
		}
	}
}
