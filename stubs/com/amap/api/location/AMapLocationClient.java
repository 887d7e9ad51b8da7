/*
 * Each fix or error goes to the single registered listener, and in once mode each delivery stops
 * the updates. A cached fix is used only when caching and once mode are both on; otherwise updates
 * come on the main looper at a 2000 ms minimum interval.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for AMap's location SDK (needs AMap's servers): locates with Android's LocationManager,
 * GPS in Hight_Accuracy and Device_Sensors mode, else the network provider.
 */
public class AMapLocationClient {

    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        String provider = option.locationMode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            if (!locationManager.isProviderEnabled(provider)) {
                deliver(new AMapLocation(provider, AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES));
                return;
            }
            if (option.locationCacheEnable) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && option.onceLocation) {
                    deliver(new AMapLocation(last));
                    return;
                }
            }
            started = true;
            locationManager.requestLocationUpdates(provider, 2000, 0, androidListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(new AMapLocation(provider, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
        }
    }

    public void stopLocation() {
        if (started) {
            started = false;
            locationManager.removeUpdates(androidListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        if (option.onceLocation) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
