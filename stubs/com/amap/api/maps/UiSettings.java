package com.amap.api.maps;

/**
 * Stand-in for AMap's map SDK (renders natively): which controls the map shows.
 */
public class UiSettings {
    boolean scaleControlsEnabled;
    boolean zoomControlsEnabled = true;

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
