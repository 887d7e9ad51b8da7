package com.amap.api.maps.model;

/**
 * Stand-in for AMap's map SDK (renders natively): the image of a marker, by resource id.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
