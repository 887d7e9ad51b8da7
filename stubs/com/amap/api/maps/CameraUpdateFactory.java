package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for AMap's map SDK (renders natively).
 */
public class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN, Float.NaN, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, Float.NaN, Float.NaN);
    }

    /**
     * Moves the view by pixels; with no map drawn there is no pixel to place, so the camera stays.
     */
    public static CameraUpdate scrollBy(float x, float y) {
        return new CameraUpdate(null, Float.NaN, Float.NaN, Float.NaN);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, Float.NaN, Float.NaN);
    }

    public static CameraUpdate changeTilt(float tilt) {
        return new CameraUpdate(null, Float.NaN, tilt, Float.NaN);
    }

    public static CameraUpdate changeBearing(float bearing) {
        return new CameraUpdate(null, Float.NaN, Float.NaN, bearing);
    }

    /**
     * Centres the box; the padding is left to the renderer.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // The zoom stays as it is, while the real map also zooms so that the whole box fits in the
        // view.
        return newLatLng(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2));
    }
}
