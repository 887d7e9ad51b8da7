package com.amap.api.maps.model;

/**
 * Stand-in for AMap's map SDK (renders natively): a marker on the map.
 */
public class Marker {
    private MarkerOptions options;
    private boolean infoWindowShown;

    /** The map's markers, which remove() leaves. */
    public java.util.List<Marker> markers;

    public Marker(MarkerOptions options) {
        setMarkerOptions(options);
    }

    /**
     * Takes the options' current values; later changes to them need another call.
     */
    public void setMarkerOptions(MarkerOptions options) {
        MarkerOptions copy = new MarkerOptions().position(options.position).icon(options.icon)
                .anchor(options.anchorU, options.anchorV).setFlat(options.flat).rotateAngle(options.rotateAngle)
                .title(options.title).snippet(options.snippet);
        this.options = copy;
    }

    public void remove() {
        if (markers != null) {
            markers.remove(this);
        }
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position(position);
    }

    /**
     * The info window shows the options' title and snippet; only its open state is kept.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
