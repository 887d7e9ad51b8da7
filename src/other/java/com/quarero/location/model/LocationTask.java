/*
 * Wraps the AMap location client, set up for a single high-accuracy fix. start, stop and destroy
 * drive the client. Each result is converted to a LocationEntity, or to null when it failed, and
 * passed to the one registered listener.
 */
package com.quarero.location.model;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationTask implements AMapLocationListener {
    private AMapLocationClient client = null;
    private AMapLocationClientOption clientOption = null;

    private OnLocationGetListener listener;

    public LocationTask(Context context) {
        client = new AMapLocationClient(context);
        clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Once-location mode ends after one result, so each start() yields at most one fix.
        clientOption.setOnceLocation(true);
        client.setLocationOption(clientOption);
        client.setLocationListener(this);
    }

    public void start() {
        if (client != null) {
            client.startLocation();
        }
    }

    public void stop() {
        if (client != null) {
            client.stopLocation();
        }

    }

    public void destroy() {
        if (client != null) {
            client.onDestroy();
            // Nulling the client turns later start and stop calls into no-ops.
            client = null;
        }
    }

    public void setOnLocationGetListener(OnLocationGetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        LocationEntity location = null;
        // Only error code 0 counts as success; anything else delivers null.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            location = new LocationEntity();
            location.lat = amapLocation.getLatitude();
            location.lng = amapLocation.getLongitude();
            location.city = amapLocation.getCity();
            location.province = amapLocation.getProvince();
            location.address = amapLocation.getAddress();
            // City and district joined by a middle dot.
            location.addr_city_district = amapLocation.getCity() + "·" + amapLocation.getDistrict();
        }
        // The listener must be set before a fix arrives; TimaLocationManager sets it in its
        // constructor.
        listener.onLocationGet(location);
    }

}
