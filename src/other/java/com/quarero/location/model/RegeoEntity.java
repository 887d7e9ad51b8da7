/*
 * Holds one reverse-geocode result in public fields: the searched coordinates, the address text
 * and a second address string, set directly or through the four-argument constructor.
 */
package com.quarero.location.model;

/**
 * TimaMapKit rebuilds its pending-request key from latitue and longitude.
 */
public class RegeoEntity {
    public double latitue;
    public double longitude;
    public String address;
    public String address_poi;

    /**
     * Leaves both coordinates at 0.0 and both strings null until the caller sets them.
     */
    public RegeoEntity() {

    }

    public RegeoEntity(double latitude, double longitude, String address, String addressPoi) {
        this.latitue = latitude;
        this.longitude = longitude;
        this.address = address;
        this.address_poi = addressPoi;
    }
}
