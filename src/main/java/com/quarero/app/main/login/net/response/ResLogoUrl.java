/*
 * Response to a logo update, returning the user and vehicle info.
 */
package com.quarero.app.main.login.net.response;

import com.quarero.carnet.user.User;
import com.quarero.carnet.user.VehicleInfo;

public class ResLogoUrl extends Response {
    public User userInfo;
    public VehicleInfo userVehicleInfo;
}
