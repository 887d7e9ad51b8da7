/*
 * Tracks which kind of network is active and pushes each change to registered observers. One
 * shared instance is built by init, or by check when none exists yet; getInstance returns null
 * until then. The constructor reads the current status, then registers a receiver for connectivity
 * broadcasts. Each broadcast recomputes the status and notifies observers only when it differs
 * from the stored value. stop drops all observers and unregisters the receiver.
 */
package com.quarero.carnet.m.main.lib.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries to notify an update when the network status changes (3G/WIFI/NONE)
 */
public class NetworkMgr {

    /**
     * Values that updateStatus returns and observers receive: -1 for no usable connection, 1 for
     * connected Wi-Fi, 0 for connected mobile data.
     */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_WIFI = 0x01;
    public static final int NETWORK_3G_4G = 0x00;

    public static interface INetworkObserver {
        void update(int networkStatus);
    }

    // singleton
    private static NetworkMgr instance = null;

    /**
     * Replaces any existing instance, whereas check only builds one when none exists.
     */
    public static void init(Context context) {
        instance = new NetworkMgr(context);
    }

    public static void check(Context c) {
        if (instance == null) {
            init(c);
        }
    }

    public static NetworkMgr getInstance() {
        return instance;
    }

    // current status
    private int status = -1;

    private ConnectivityManager connectivityManager;
    private Context context;
    private final Context appContext;
    private BroadcastReceiver receiver;
    private List<INetworkObserver> observers;

    private NetworkMgr(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This runs before context is stored, which works because updateStatus needs only
        // connectivityManager, set on the line above.
        this.status = updateStatus();
        this.context = context;
        this.appContext = context.getApplicationContext();
        observers = new ArrayList<INetworkObserver>();
        this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    int newStatus = updateStatus();
                    if (status != newStatus) {
                        status = newStatus;
                        notifyObservers(status);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the passed context rather than the application one, and
        // stop unregisters it from that same context.
        context.registerReceiver(receiver, intentFilter);
    }

    public int updateStatus() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            NetworkInfo.State networkState = networkInfo.getState();
            if (networkState == NetworkInfo.State.CONNECTED && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (networkState == NetworkInfo.State.CONNECTED && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_3G_4G;
            }
        }
        // A network that is present but not CONNECTED, or is neither Wi-Fi nor mobile, also ends
        // here.
        return NETWORK_NONE;
    }

    public synchronized void addObserver(INetworkObserver observer) {
        // Duplicates and null are ignored. A new observer is called at once with the current
        // status, so it need not wait for a change.
        if (!observers.contains(observer) && observer != null) {
            observers.add(observer);
            observer.update(status);
        }
    }

    public synchronized void deleteObserver(INetworkObserver observer) {
        observers.remove(observer);
    }

    public synchronized void stop() {
        observers.clear();
        // The null check makes a second stop a no-op, so the receiver is not unregistered twice.
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }

    public int getNetworkStatus() {
        return status;
    }

    /**
     * True when mobile data is switched on, whether or not Wi-Fi carries the traffic now.
     */
    public boolean isNetwork3G4GEnabled() {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isDataEnabled();
    }

    private synchronized void notifyObservers(int status) {
        List<INetworkObserver> checked = new ArrayList<INetworkObserver>();
        // Setting i to -1 restarts the scan after each callback, and checked skips observers
        // already called, so callbacks may change the list. Observers added during an update still
        // get called, and ones removed before their turn are not. Example: with [A, B], A is
        // called and the scan restarts, then A is skipped and B is called, and the final pass ends
        // the loop.
        for (int i = 0; i < observers.size(); i++) {
            INetworkObserver network = observers.get(i);
            if (!checked.contains(network)) {
                checked.add(network);
                network.update(status);
                i = -1;
            }
        }
    }
}
