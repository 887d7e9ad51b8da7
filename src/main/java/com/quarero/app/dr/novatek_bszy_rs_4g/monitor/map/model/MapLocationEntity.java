/*
 * Mutable holder for a position: coordinates as numbers and as a LatLng, plus city and address.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.model;

import com.amap.api.maps.model.LatLng;

public class MapLocationEntity {

    public double lat = 0;

    public double lng = 0;

    public LatLng latLng = null;

    public String city = "";

    public String address = "";

}
