/*
 * Process-wide singleton that turns coordinates into an address through RegeocodeTask. Each
 * request files its listener under a string key built from the coordinates in pendingListeners and
 * raises the searching count, all under lock. RegeoResultHandler rebuilds the key from each
 * answer, removes that list, lowers the count and then calls every listener outside the lock.
 * Requests for the same point share one list, so one answer serves them all.
 */
package com.quarero.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.quarero.location.callbacks.OnRegeoGetListener;
import com.quarero.location.model.RegeoEntity;
import com.quarero.location.model.RegeocodeTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimaMapKit {
    private static TimaMapKit instance = null;
    private LocalBroadcastManager broadcastManager;
    private SharedPreferences preferences;

    public static interface LocationListener {
        void onLocationGet(double latitude, double longitude);
    }

    public static interface RegeocodeListener {
        void onRegeoCodeGet(String address);
    }

    private TimaMapKit(Context context) {
        setup(context);
    }

    public static synchronized TimaMapKit getInstance(Context context) {
        if (instance == null) {
            synchronized (TimaMapKit.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton does not hold an activity.
                    instance = new TimaMapKit(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private RegeocodeTask regeocodeTask = null;
    private RegeoResultHandler regeoHandler = null;

    private LocationListener locationListener = null;

    private void setup(Context context) {
        if (regeocodeTask == null) {
            regeocodeTask = new RegeocodeTask(context);
            regeoHandler = new RegeoResultHandler();
            regeocodeTask.setOnRegeoGetListener(regeoHandler);
        }
    }

    /**
     * Zero-length array used only as the monitor for pendingListeners and searching.
     */
    private byte[] lock = new byte[0];

    private HashMap<String, List<RegeocodeListener>> pendingListeners = new HashMap<>();

    /**
     * Searches sent and not yet answered.
     */
    private int searching = 0;

    public void getRegeoAddress(double latitude, double longitude, RegeocodeListener listener) {
        if (listener != null) {
            synchronized (lock) {
                // The key joins the two string forms, e.g. 31.2 and 121.5 give "31.2121.5".
                String key = String.valueOf(latitude) + String.valueOf(longitude);
                List<RegeocodeListener> list = pendingListeners.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    pendingListeners.put(key, list);
                }
                list.add(listener);
                searching++;
                // A search is sent even when the key already has a list. Two calls for one point
                // send two searches and add 2; the first answer notifies both listeners and the
                // second finds no list.
                regeocodeTask.search(latitude, longitude);
            }
        }
    }

    class RegeoResultHandler implements OnRegeoGetListener {

        @Override
        public void onRegecodeGet(RegeoEntity regeoEntity) {
            // A failed search delivers coordinates 0.0 and 0.0, giving the key "0.00.0", so it
            // does not name its point. Once every search sent has answered, the points still
            // waiting are the failed ones, and their listeners are dropped.
            String key = String.valueOf(regeoEntity.latitue) + String.valueOf(regeoEntity.longitude);
            List<RegeocodeListener> listeners;
            synchronized (lock) {
                listeners = pendingListeners.remove(key);
                // E.g. with three searches sent, the third answer brings the count to 0 and clears
                // whatever is still waiting.
                if (--searching == 0) {
                    pendingListeners.clear();
                }
            }
            // Listeners run outside the lock, so their code does not block other threads' requests
            // or answers.
            if (listeners != null) {
                for (RegeocodeListener listener : listeners) {
                    listener.onRegeoCodeGet(regeoEntity.address);
                }
            }
        }
    }

}
