/*
 * Login response carrying user, vehicle and VIP info, plus flags for a bound mobile number and a
 * new user.
 */
package com.quarero.app.main.login.net.response;

import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserVipInfo;
import com.quarero.carnet.user.VehicleInfo;

public class ResLogin extends Response {
    public User userInfo;
    public VehicleInfo userVehicleInfo;
    public UserVipInfo userVipInfo;
    public boolean bindMobileNo;
    public boolean newUser;

    /**
     * Copies brand and series ids and names from userVehicleInfo onto userInfo; it does nothing
     * when either of the two is null.
     */
    public void fill () {
        if (userInfo == null || userVehicleInfo == null) { return; }

        userInfo.vehicleBrandId = userVehicleInfo.vehicleBrandId;
        userInfo.vehicleBrandName = userVehicleInfo.vehicleBrandName;
        userInfo.vehicleSeriesId = userVehicleInfo.vehicleSeriesId;
        userInfo.vehicleSeriesName = userVehicleInfo.vehicleSeriesName;
    }
}
