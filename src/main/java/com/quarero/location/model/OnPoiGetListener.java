/*
 * Callback through which TimaLocationPoiManager delivers mapped nearby POIs.
 */
package com.quarero.location.model;

import java.util.ArrayList;

public interface OnPoiGetListener {
    public void onPoiGet(ArrayList<LocationEntity> entities);
}
