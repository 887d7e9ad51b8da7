/*
 * Turns enable or disable broadcasts into a PrepareCheckService start with SERVICE_ENABLE set to
 * match. Broadcasts therefore follow the same check-or-stop path as NetBridgeManager.start.
 */
package com.quarero.lib.netbridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetBridgeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetBridgeReceiver";

    private boolean isEnableAction(Intent intent) {
        String action = intent.getAction();
        // Any action other than the enable action, including a null one, yields false and so stops
        // the bridge.
        boolean isEnable = false;

        if (action != null) {
            if (action.equals("com.quarero.lib.netbridge.enable")) {
                isEnable = true;
            } else if (action.equals("com.quarero.lib.netbridge.disable")) {
                isEnable = false;
            }
        }
        return isEnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent service = new Intent();
            service.setClass(context, PrepareCheckService.class);
            service.putExtra("SERVICE_ENABLE", isEnableAction(intent));
            // startService can throw when the app may not start services, such as from the
            // background; the failure is only logged.
            context.startService(service);
        } catch (Exception e) {
            Log.e(TAG, "Do not start if we are background");
            e.printStackTrace();
        }
    }
}
