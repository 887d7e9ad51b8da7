/*
 * Registers a local-broadcast receiver for DrHelper's state-change action and runs the given
 * callback whenever DrHelper reports it is disconnecting or disconnected. The constructor
 * registers at once. register and unregister both check the receiver field, so repeated calls
 * neither register twice nor unregister twice. unregister uses the context stored at construction.
 */
package com.quarero.app.common.dr.medialist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.lib.dr.res.utils.DrHelper;

public class DisconnectReceiver {
    private BroadcastReceiver receiver;
    private Runnable callback;
    private Context context;

    public DisconnectReceiver(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
        register();
    }

    public void register() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast carries no state, so DrHelper is queried on every state
                    // change. Any change that leaves it disconnecting or disconnected runs the
                    // callback again, so it may run more than once.
                    if (DrHelper.get().isDisconnecting() || DrHelper.get().isDisconnected()) {
                        callback.run();
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.quarero.lib.dr.res.utils.DrHelper.STATE_CHANGED");
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }

    }

    public void unregister() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
