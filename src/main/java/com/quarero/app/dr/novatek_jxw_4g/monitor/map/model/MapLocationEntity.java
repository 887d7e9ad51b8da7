/*
 * Holds one map location, with its coordinates both as separate doubles and as a LatLng, plus city
 * and address text that start empty.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.map.model;

import com.amap.api.maps.model.LatLng;

public class MapLocationEntity {

    public double lat;
    public double lng;
    public LatLng latLng;
    public String city;
    public String address;

    public MapLocationEntity() {
        lng = 0;
        // latLng starts null, and isValidLocation reads that as "no previous fix".
        latLng = null;
        city = "";
        address = "";
    }
}
