package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location SDK (needs AMap's servers): a fix from Android's own location
 * providers, with an error code (0 = a fix) and no address.
 */
public class AMapLocation extends Location {

    /** No location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider gave a fix. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private int errorCode;
    private String province;
    private String city;
    private String district;
    private String address;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * These getters always give null here; AMap gives reverse-geocoded values when addresses are
     * asked for.
     */
    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
