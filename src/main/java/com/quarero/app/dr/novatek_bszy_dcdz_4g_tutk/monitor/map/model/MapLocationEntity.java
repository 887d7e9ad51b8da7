/*
 * Mutable holder for a position, its coordinates and text fields, all starting empty or zero.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.model;

import com.amap.api.maps.model.LatLng;

public class MapLocationEntity {
    public double lat = 0;
    public double lng = 0;
    public LatLng latLng = null;
    public String city = "";
    public String address = "";
}
