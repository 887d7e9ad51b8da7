package com.amap.api.location;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's location SDK coordinate converter: a GPS point to the map's offset
 * coordinates, as the map SDK's converter does it.
 */
public class CoordinateConverter {
    public enum CoordType {GPS}

    private final com.amap.api.maps.CoordinateConverter converter;
    private DPoint source;

    public CoordinateConverter(Context context) {
        converter = new com.amap.api.maps.CoordinateConverter(context);
    }

    /**
     * The type is ignored and GPS is always used; the real converter also converts from other
     * sources such as Baidu.
     */
    public CoordinateConverter from(CoordType type) {
        converter.from(com.amap.api.maps.CoordinateConverter.CoordType.GPS);
        return this;
    }

    public CoordinateConverter coord(DPoint point) {
        source = point;
        return this;
    }

    public DPoint convert() {
        LatLng result = converter.coord(new LatLng(source.getLatitude(), source.getLongitude())).convert();
        return new DPoint(result.latitude, result.longitude);
    }
}
