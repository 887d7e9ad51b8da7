/*
 * Sets up the app's device plugin and turns two local broadcasts into device disconnects. init
 * stores the context, initializes the media, sign-in and device libraries, registers the receiver,
 * and lastly hands DrHelper a DrCallbackImpl. release, reached through DrCallbackImpl.release,
 * unregisters that receiver. All state is static, so one setup is shared across the whole process.
 */
package com.quarero.app.dr.mstar_wykj_ex.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.mstar_wykj_ex.BuildConfig;
import com.quarero.app.dr.mstar_wykj_ex.device.DeviceKit;
import com.quarero.app.dr.mstar_wykj_ex.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
  public static final String ACTION_SWITCH_DEVICE =
      "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";
  /**
   * Set to true when a switch-device broadcast arrives, just before the disconnect; nothing in
   * this class resets it.
   */
  public static boolean switchDevice = false;
  private static Context appContext;

  private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
        case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT": {
          disconnect();
          break;
        }
        case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE": {
          switchDevice = true;
          disconnect();
          break;
        }
      }
    }
  };

  public static void disconnect() {
    disconnectIfActive();
  }

  private static void disconnectIfActive() {
    // Only a connected or connecting device is told to disconnect; a device that is already
    // disconnected or disconnecting gets no further disConnect call.
    if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
      DeviceKit.disConnect();
    }
  }

  private static void registerActionReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
    intentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");

    // Uses appContext, so init must assign it first; LocalBroadcastManager delivers only
    // broadcasts sent from within this app's process.
    LocalBroadcastManager.getInstance(appContext)
        .registerReceiver(actionReceiver, intentFilter);
  }

  private static void unregisterActionReceiver() {
    LocalBroadcastManager.getInstance(appContext)
        .unregisterReceiver(actionReceiver);
  }

  public static void init(Context ctx) {
    appContext = ctx;
    MediaConfig.init(new MediaConfigImpl());
    MediaDataAccess.init(ctx);
    // SignInManager gets the application context, while the other libraries get ctx as passed.
    SignInManager.init(ctx.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.mstar_wykj_ex");

    registerActionReceiver();

    // DeviceKit is initialized after the receiver is registered and before DrHelper gets its
    // callback, so DeviceKit.init has run before DrHelper can call back into it.
    DeviceKit.init();

    //初始化插件环境
    DrHelper.init(new DrCallbackImpl());
  }

  public static void release() {
    // A null appContext means init never ran and nothing was registered, so release then does
    // nothing.
    if (appContext != null) {
      unregisterActionReceiver();
    }
  }
}
