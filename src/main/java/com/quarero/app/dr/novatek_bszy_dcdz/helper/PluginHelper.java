/*
 * Sets up the plugin once at start-up. init stores the context, installs the media config, data
 * access and sign-in, registers a local broadcast receiver, initialises DeviceKit and hands a
 * DrCallbackImpl to DrHelper. The receiver disconnects the device on disconnect or switch-device
 * broadcasts, and release unregisters it.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_dcdz.BuildConfig;
import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

/**
 * 主要提供dr相关的控制操作
 */
public class PluginHelper {
  private static final String TAG = "PluginHelper";
  /**
   * Set to true when a switch-device broadcast arrives, before disconnecting; nothing here resets
   * it.
   */
  public static boolean switchDevice = false;
  private static Context appContext;
  private static BroadcastReceiver deviceStateReceiver;

  /**
   * 接收其他页面操作设备的的广播 如断开连接等
   */
  private static BroadcastReceiver pluginBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      switch (action) {
        case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
          disConnect();
          break;
        case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
          switchDevice = true;
          disConnect();
          break;
      }
    }
  };
  private static void disConnect() {
    // Disconnects only from a connected or connecting state, so a repeated broadcast does nothing
    // once disconnected.
    if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
      /** 判断是否已连接 ***/
      DeviceKit.disConnect();
    }
  }
  public static void init(final Context context) {
    // This must be set before registerBroadcast, which passes it to LocalBroadcastManager.
    appContext = context;
    MediaConfig.init(new MediaConfigImpl());
    MediaDataAccess.init(context);

    SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G,
        BuildConfig.APP_ID);

    registerBroadcast();
    DeviceKit.init();
    // DrHelper receives the callbacks last, after DeviceKit.init.
    DrHelper.init(new DrCallbackImpl());// dr插件接口实现
  }

  private static void registerBroadcast() {
    final IntentFilter pluginIntentFilter = new IntentFilter();
    pluginIntentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
    pluginIntentFilter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");

    LocalBroadcastManager.getInstance(appContext).registerReceiver(pluginBroadcastReceiver,
        pluginIntentFilter);
  }

  public static void release() {
    // Skips unregistering when init never ran and no context exists.
    if (appContext != null) {
      unRegisterBroadcast();
    }
  }

  private static void unRegisterBroadcast() {
    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(pluginBroadcastReceiver);
  }


}
