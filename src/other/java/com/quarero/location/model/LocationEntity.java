/*
 * Holds one resolved fix: coordinates plus city, province and address text.
 */
package com.quarero.location.model;

public class LocationEntity {
    public double lat = 0.0d;
    public double lng = 0.0d;
    public String city = "";
    public String province = "";
    public String address = "";
    public String addr_city_district = "";
}
