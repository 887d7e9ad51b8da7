/*
 * Result of one reverse-geocoding search: the queried point, the formatted address and the display
 * text. A failed search leaves the coordinates at 0.0 and both strings null.
 */
package com.quarero.location.model;

/**
 * 逆坐标后的信息
 *
 */
public class RegeoEntity {
	public double latitue;
	public double longitude;
	public String address;//高德地址信息

	public String address_poi;//拼装后的展示地址

	public RegeoEntity() {
	}
	public RegeoEntity(double latitue, double longitude, String address, String address_poi) {
		this.latitue = latitue;
		this.longitude = longitude;
		this.address = address;
		this.address_poi = address_poi;
	}

}
