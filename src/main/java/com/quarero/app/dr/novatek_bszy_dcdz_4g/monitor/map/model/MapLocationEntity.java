/*
 * Mutable holder for one map position: latitude, longitude, an AMap LatLng, and city and address
 * that default to empty.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.model;

import com.amap.api.maps.model.LatLng;

public class MapLocationEntity {

    public double lat; //纬度

    public double lng = 0;

    public LatLng latLng = null; //经纬度对象

    public String city = ""; //所在城市

    public String address = ""; //地址

}
