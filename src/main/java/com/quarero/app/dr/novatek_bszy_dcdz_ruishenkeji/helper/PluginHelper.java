/*
 * Sets up the dashcam plugin's media, sign-in and device libraries, and listens for in-app
 * broadcasts that ask it to drop or switch the device connection. init stores the context,
 * initializes the media config, media data access and sign-in manager, registers the receiver,
 * then starts DeviceKit and DrHelper. A switch request sets the public switchDevice flag before
 * disconnecting, and nothing here clears it. release unregisters the receiver only after init has
 * stored a context.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.BuildConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.medialist.config.devices.MediaConfigImpl;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.utils.DrHelper;

public class PluginHelper
{
    private static Context appContext;
    
    public static void disconnectDevice()
    {
        disconnectIfConnected();
    }
    
    private static void disconnectIfConnected()
    {
        // Acts while connected or mid-connect; a request while idle does nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }
    
    public static final String ACTION_SWITCH_DEVICE = "com.quarero.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";
    
    private static BroadcastReceiver eventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The filter registered below admits only these two actions, so action is non-null
            // here and no other case arises.
            switch (action) {
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disconnectDevice();
                    break;
                case "com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    // Set before disconnecting so the flag is already true while the disconnect
                    // runs.
                    switchDevice = true;
                    disconnectDevice();
                    break;
            }
        }
    };
    
    public static boolean switchDevice;
    
    private static void registerEventReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        // Only broadcasts sent through LocalBroadcastManager inside this app reach the receiver;
        // appContext must already be set by init.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(eventReceiver, filter);
    }
    
    private static void unregisterEventReceiver()
    {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(eventReceiver);
    }
    

    public static void init(final Context context)
    {
        // Stored first because registerEventReceiver and release read it.
        appContext = context;
        
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        // The sign-in manager receives the application context rather than the context passed in.
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G,
                "com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji");
        registerEventReceiver();
        
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }
    
    public static void release()
    {
        // A null appContext means init never ran, so no receiver was registered.
        if (appContext != null) {
            unregisterEventReceiver();
        }
    }
    
}
