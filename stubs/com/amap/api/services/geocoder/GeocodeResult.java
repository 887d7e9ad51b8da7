package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's search SDK: the result of an address-to-point search, which the app never
 * starts.
 */
public class GeocodeResult {
}
