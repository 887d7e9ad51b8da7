package com.amap.api.maps.model;

/**
 * Stand-in for AMap's map SDK (renders natively): a circle drawn on the map.
 */
public class Circle {
    private boolean removed;

    public void remove() {
        removed = true;
    }
}
