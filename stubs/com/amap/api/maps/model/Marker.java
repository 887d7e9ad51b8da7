package com.amap.api.maps.model;

/**
 * Stand-in for AMap's map SDK (renders natively): a marker on the map.
 */
public class Marker {
    private MarkerOptions options;

    public Marker(MarkerOptions options) {
        setMarkerOptions(options);
    }

    /**
     * Takes the options' current values; later changes to them need another call.
     */
    public void setMarkerOptions(MarkerOptions options) {
        MarkerOptions copy = new MarkerOptions().position(options.position).icon(options.icon)
                .anchor(options.anchorU, options.anchorV).setFlat(options.flat).rotateAngle(options.rotateAngle);
        this.options = copy;
    }

    public LatLng getPosition() {
        return options.position;
    }
}
