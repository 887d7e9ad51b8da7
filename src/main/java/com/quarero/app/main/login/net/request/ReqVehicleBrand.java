/*
 * Authenticated request that sets the user's vehicle brand and series by id.
 */
package com.quarero.app.main.login.net.request;

public class ReqVehicleBrand extends Request {
    public long vehicleBrandId;
    public long vehicleSeriesId;
}
