/*
 * Keeps one process-wide list of ManufacturerInfoCallback listeners and reads the phone's active
 * network each time one is added. A new callback is told the current connection at once: 0 on
 * Wi-Fi, 1 on any other connected type. With no connected network it hears nothing. init only
 * makes sure the instance exists, and release empties the list.
 */
package com.quarero.carnet.base.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its callbacks when the phone can reach the manufacturer's server: update(0) on Wi-Fi,
 * update(1) on mobile data. A callback added while the phone is online hears of it at once.
 */
public class ManufacturerInfoManager {
    private static ManufacturerInfoManager instance;
    private final Context context;
    /**
     * A plain ArrayList with no locking; addCallback, removeCallback and release all change it
     * directly.
     */
    private final List<ManufacturerInfoCallback> callbacks = new ArrayList<>();

    public interface ManufacturerInfoCallback {
        void update(int event);
    }

    private ManufacturerInfoManager(Context context) {
        // Keeps the application context, so the singleton holds no reference to the screen or
        // service that first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static synchronized ManufacturerInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ManufacturerInfoManager(context);
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    /** Tells no one any more. */
    public void release() {
        callbacks.clear();
    }

    public void addCallback(ManufacturerInfoCallback callback) {
        // The callback is stored before the network check, so it stays registered even when
        // nothing is sent now. Adding the same callback twice stores it twice.
        callbacks.add(callback);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and no active network both leave info null, and then the
        // callback is not called.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // Any connected type other than Wi-Fi, mobile or otherwise, reports 1.
            callback.update(info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1);
        }
    }

    public void removeCallback(ManufacturerInfoCallback callback) {
        // Removes one stored copy of the callback.
        callbacks.remove(callback);
    }
}
