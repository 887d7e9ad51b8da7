/*
 * Plain data holder of a brand and a series, each as an id with its display name, in public
 * fields.
 */
package com.quarero.carnet.user;

/**
 * The user's vehicle as the login and profile replies carry it (userVehicleInfo); ResLogin.fill
 * copies it into User.
 */
public class VehicleInfo {

    public long vehicleBrandId;

    public String vehicleBrandName;

    public long vehicleSeriesId;

    public String vehicleSeriesName;

}
