package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for AMap's map SDK (renders natively): a line on the map.
 */
public class Polyline {
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
    }

    /**
     * Ignored here; the real line takes the new points and look.
     */
    public void setOptions(PolylineOptions options) {
    }

    public void remove() {
        owner.remove(this);
    }
}
