package com.amap.api.maps;

/**
 * Stand-in for AMap's map options: where the map's logo sits.
 */
public class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
