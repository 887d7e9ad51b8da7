package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's map SDK (renders natively): a change of the camera; unset parts (NaN, null)
 * stay as they are.
 */
public class CameraUpdate {
    final LatLng target;
    final float zoom;
    final float tilt;
    final float bearing;

    CameraUpdate(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
