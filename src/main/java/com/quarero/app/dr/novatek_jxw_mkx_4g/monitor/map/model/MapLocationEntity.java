/*
 * Mutable holder for one map position: raw latitude and longitude, the matching LatLng (null until
 * set), and city and address text.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.model;

import com.amap.api.maps.model.LatLng;

public class MapLocationEntity {
    public double lat;
    public double lng;

    public LatLng latLng;

    public String city;
    public String address;

    public MapLocationEntity() {
        lng = 0;
        latLng = null;
        city = "";
        address = "";
    }
}
