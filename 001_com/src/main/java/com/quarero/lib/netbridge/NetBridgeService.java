package com.quarero.lib.netbridge;

import android.content.Intent;
import android.net.VpnService;

/**
 * The net bridge's VPN service. The tunnel that carried the phone's traffic over mobile data while
 * Wi-Fi stays on the camera was a native library that the first commit does not hold, so starting
 * reports STATE_FAILED and stopping reports STATE_IDLE; the camera connection goes on without it.
 */
public class NetBridgeService extends VpnService {

    public static void startBridge() {
        Util.getContext().startService(new Intent(Util.getContext(), NetBridgeService.class));
    }

    public static void stopBridge() {
        Util.getContext().stopService(new Intent(Util.getContext(), NetBridgeService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetBridgeManager.getInstance().notifyStateChanged(NetBridgeManager.STATE_FAILED);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        NetBridgeManager.getInstance().notifyStateChanged(NetBridgeManager.STATE_IDLE);
        super.onDestroy();
    }
}
