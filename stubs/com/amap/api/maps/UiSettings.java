/*
 * Setters only record flags here; AMap's UiSettings shows or hides the map's controls.
 */
package com.amap.api.maps;

/**
 * Stand-in for AMap's map SDK (renders natively): which controls the map shows.
 */
public class UiSettings {
    boolean scaleControlsEnabled;
    boolean zoomControlsEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean myLocationButtonEnabled;
    int logoPosition;

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
