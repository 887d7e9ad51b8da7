/*
 * Worker that turns an enable or disable request into action. On enable it runs the manager's
 * readiness check and routes the resulting code. 1000 starts the bridge directly, 2000 opens the
 * confirmation dialog with the consent intent, and 3001 to 3003 report a failed state. On disable
 * it stops the bridge and drops the state listener. IntentService handles each request on its
 * worker thread, one at a time.
 */
package com.quarero.lib.netbridge;

import android.app.IntentService;
import android.content.Intent;

public class PrepareCheckService extends IntentService {
    private static final String TAG = "PrepareCheckService";
    private NetBridgeCheckListener checkListener;

    public PrepareCheckService() {
        super("PrepareCheckService");
        checkListener = new NetBridgeCheckListener() {
            @Override
            public void onChecked(NetBridgeInfo info) {
                switch (info.code) {
                    case 1000:
                        PrepareCheckService.onAlreadyPrepared(PrepareCheckService.this);
                        break;
                    case 2000:
                        PrepareCheckService.onNeedPrepare(PrepareCheckService.this, info.prepare);
                        break;
                    case 3001:
                    case 3002:
                    case 3003:
                        NetBridgeManager.getInstance().notifyStateChanged(NetBridgeManager.STATE_FAILED);
                        // Codes outside these cases are ignored without any callback.
                        break;
                }
            }
        };
    }

    public static void onAlreadyPrepared(PrepareCheckService where) {
        where.startBridgeNow();
    }

    public static void onNeedPrepare(PrepareCheckService where, Intent intent) {
        where.launchPrepareDialog(intent);
    }

    private void checkPrepare() {
        NetBridgeManager.getInstance().prepareCheck(checkListener);
    }

    private void launchPrepareDialog(Intent prepare) {
        Intent dialog = NetBridgeManager.getInstance().createDialogIntent();
        dialog.putExtra("PREPARE_INTENT", prepare);
        startActivity(dialog);
    }

    private void startBridgeNow() {
        NetBridgeManager.getInstance().startWithoutCheck();
    }

    private void stopBridge() {
        NetBridgeManager.getInstance().stop();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Below Lollipop no check runs, and listeners only get an idle state.
        if (Util.isPreLollipop()) {
            NetBridgeManager.getInstance().notifyStateChanged(NetBridgeManager.STATE_IDLE);
        } else if (intent != null) {
            // A missing extra reads as false, so the request becomes a stop.
            if (intent.getBooleanExtra("SERVICE_ENABLE", false)) {
                checkPrepare();
            } else {
                stopBridge();
            }
        }
    }
}
