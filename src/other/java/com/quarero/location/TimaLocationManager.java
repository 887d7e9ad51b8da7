/*
 * Gives one caller at a time a single location fix. getLocation stores the listener and starts
 * LocationTask. LocationForwarder passes each non-null result on while a listener is set.
 * cancelGetLocation and release clear the listener so late results are dropped. After release,
 * start and stop do nothing.
 */
package com.quarero.location;

import android.content.Context;

import com.quarero.location.model.LocationEntity;
import com.quarero.location.model.LocationTask;
import com.quarero.location.model.OnLocationGetListener;

public class TimaLocationManager {
    private LocationTask locationTask = null;
    private LocationForwarder forwarder = null;
    private LocationListener listener = null;

    public static interface LocationListener {
        void onLocationGet(LocationEntity location);
    }

    public TimaLocationManager(Context context) {
        // Always true in a constructor, so every instance builds its own task and forwarder.
        if (locationTask == null) {
            locationTask = new LocationTask(context);
            forwarder = new LocationForwarder();
            locationTask.setOnLocationGetListener(forwarder);
        }
    }

    public static TimaLocationManager create(Context context) {
        return new TimaLocationManager(context);
    }

    public void release() {
        listener = null;
        locationTask.destroy();
    }

    public void getLocation(LocationListener listener) {
        if (listener != null) {
            this.listener = listener;
            locationTask.start();
        }
    }

    public void cancelGetLocation() {
        this.listener = null;
        locationTask.stop();
    }

    class LocationForwarder implements OnLocationGetListener {
        @Override
        public void onLocationGet(LocationEntity location) {
            // A null location, meaning a failed fix, is dropped, so the caller hears nothing on
            // failure.
            if (TimaLocationManager.this.listener != null && location != null) {
                TimaLocationManager.this.listener.onLocationGet(location);
            }
        }
    }

}
