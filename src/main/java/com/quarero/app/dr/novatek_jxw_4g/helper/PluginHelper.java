/*
 * Connects the plugin's Android side to the shared recorder libraries and keeps a device link that
 * can be dropped on request. init must run first: it stores the context, sets up media config,
 * data access and sign-in, then registers a local receiver for disconnect and switch-device
 * broadcasts before starting DeviceKit and DrHelper. The receiver routes both actions into
 * disconnect(), and release() undoes the registration.
 */
package com.quarero.app.dr.novatek_jxw_4g.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_jxw_4g.BuildConfig;
import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_jxw_4g.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";
    /**
     * Set to true only by the switch-device broadcast, just before the disconnect, so code reading
     * it can tell that disconnect apart from a plain one; nothing in this class clears it.
     */
    public static  boolean switchDevice = false;//用于判断是否因为切换设备而执行的断开连接
    private static Context context;
    private static BroadcastReceiver localReceiver;
    private static BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in registerDisconnectReceiver admits only these two actions.
            switch (intent.getAction()) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnect();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // The flag is raised before disconnect() so that it is already true by the
                    // time the disconnect happens.
                    switchDevice = true;
                    disconnect();
                    break;
            }
        }
    };

    public static void disconnect() {
        disconnectIfConnected();
    }

    /**
     * DeviceKit.disConnect is called only while a link is up or being set up; when idle, a
     * disconnect request does nothing.
     */
    private static void disconnectIfConnected() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()){
            DeviceKit.disConnect();
        }
    }

    private static void registerDisconnectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(context).registerReceiver(disconnectReceiver, filter);
    }

    private static void unregisterDisconnectReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(disconnectReceiver);
    }

    public static void init(Context context) {
        // The context must be stored first, because registerDisconnectReceiver and
        // unregisterDisconnectReceiver use it.
        PluginHelper.context = context;

        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.quarero.app.dr.novatek_jxw_4g");
        //设备事件相关
        registerDisconnectReceiver();
        //连接器初始化
        DeviceKit.init();
        // DrHelper is set up last, after DeviceKit.init, with the callback implementation used for
        // recorder events.
        DrHelper.init(new DrCallbackImpl());
    }

    /**
     * The null check skips unregistering when init never ran, since the receiver was never
     * registered and there is no context to look up the LocalBroadcastManager.
     */
    public static void release() {
        if (context != null) {
            unregisterDisconnectReceiver();
        }
    }
}
