/*
 * Process-wide singleton that runs the readiness check, builds the dialog intent, and starts or
 * stops the bridge. start stores the state listener and hands the work to PrepareCheckService.
 * That service calls prepareCheck, which builds a NetBridgeInfo and returns it through the check
 * listener. notifyStateChanged forwards state values to the stored listener, and stop clears it.
 */
package com.quarero.lib.netbridge;

import android.content.ComponentName;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

public class NetBridgeManager {
    public static final int STATE_FAILED = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_IDLE = -1;
    private static final String TAG = "NetBridgeManager";
    private static volatile NetBridgeManager instance;
    private NetBridgeStateListener stateListener;

    private NetBridgeInfo buildInfo() {
        NetBridgeInfo info = new NetBridgeInfo();
        Intent prepare = VpnService.prepare(Util.getContext());
        // Checks run in order and the first match wins. For example, with a ready SIM, data on and
        // writable settings, a null prepare gives 1000 and a non-null prepare gives 2000 with that
        // intent. Without write permission the code is 2000 even when prepare is null, which
        // leaves the dialog's extra empty.
        if (Util.isSimUnavailable()) {
            info.code = 3001;
        } else if (Util.isMobileDataOff()) {
            info.code = 3002;
        } else if (Util.isNotSupported()) {
            info.code = 3003;
        } else if (Util.canWriteSettings() && prepare == null) {
            info.code = 1000;
        } else {
            info.code = 2000;
            info.prepare = prepare;
        }
        return info;
    }

    public static synchronized NetBridgeManager getInstance() {
        if (instance == null) {
            instance = new NetBridgeManager();
        }
        return instance;
    }

    public Intent createDialogIntent() {
        Intent intent = new Intent();
        // NEW_TASK is required because PrepareCheckService starts this intent from a service
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(Util.getContext(), "com.quarero.lib.netbridge.NetBridgeDialogAct"));
        return intent;
    }

    public void notifyStateChanged(int state) {
        if (stateListener != null) {
            NetBridgeInfo info = new NetBridgeInfo();
            info.state = state;
            stateListener.onBridgeChanged(info);
        }
    }

    public void prepareCheck(NetBridgeCheckListener listener) {
        if (listener != null) {
            listener.onChecked(buildInfo());
        }
    }

    public void start() {
        start(null);
    }

    public void startWithoutCheck() {
        NetBridgeService.startBridge();
    }

    public void stop() {
        // Cleared first so stopping produces no further state callbacks.
        stateListener = null;
        NetBridgeService.stopBridge();
    }

    public void start(NetBridgeStateListener listener) {
        try {
            stateListener = listener;
            Intent intent = new Intent();
            intent.setClass(Util.getContext(), PrepareCheckService.class);
            intent.putExtra("SERVICE_ENABLE", true);
            Util.getContext().startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Do not start if we are background");
            e.printStackTrace();
        }
    }
}
