/*
 * Reverse-geocodes a coordinate asynchronously with AMap GeocodeSearch within a 200 m radius. Each
 * answer, success or not, is turned into a RegeoEntity and passed to the listener once. A failed
 * answer leaves the entity at its defaults. The forward-geocode callback does nothing.
 */
package com.quarero.location.model;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quarero.lib.main.common.R;
import com.quarero.location.callbacks.OnRegeoGetListener;

import java.util.List;

public class RegeocodeTask implements GeocodeSearch.OnGeocodeSearchListener {

    private final static float SEARCH_RADIUS = 200.0f;
    private Context context;
    private GeocodeSearch geocodeSearch;
    private OnRegeoGetListener listener;

    public RegeocodeTask(Context context) {
        this.context = context;
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    public void search(double latitude, double longitude) {
        // The radius is in metres around the point.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), SEARCH_RADIUS, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    public void setOnRegeoGetListener(OnRegeoGetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        RegeoEntity entity = new RegeoEntity();
        // The entity is filled only for result code 1000 with a non-null formatted address;
        // otherwise its default values are sent.
        if (resultCode == 1000) {
            if (regeocodeResult != null) {
                if (regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress()
                        .getFormatAddress() != null) {
                    // Coordinates come from the query, not the result, so they equal the values
                    // passed to search, which lets TimaMapKit rebuild its key.
                    LatLonPoint latLonPoint = regeocodeResult.getRegeocodeQuery().getPoint();
                    entity.latitue = latLonPoint.getLatitude();
                    entity.longitude = latLonPoint.getLongitude();
                    entity.address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    entity.address_poi = describeAddress(regeocodeResult);
                }
            }
        }
        listener.onRegecodeGet(entity);
    }

    /**
     * Uses the first POI title followed by a "nearby" string resource, or the formatted address
     * when there are no POIs. The default text is kept only when the address object is null.
     */
    private String describeAddress(RegeocodeResult regeocodeResult) {
        String address = "未知位置";
        if (regeocodeResult.getRegeocodeAddress() != null) {
            List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
            if (poiItems.size() > 0) {
                address = poiItems.get(0).getTitle() + context.getResources().getString(R.string.regeo_location_nearby_hint);
            } else {
                address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            }
        }
        return address;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

    }
}
