/*
 * Marks the SD card ready only when Camera.Menu.SDInfo is exactly "ON", so any other or missing
 * value gives false.
 */
package com.quarero.app.dr.mstar_oli.device.beans;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SDInfoResponse extends DeviceResponse {

    /**
     * SD 卡就绪
     */
    public boolean ready;

    @Override
    public void cusParse(String value) {
        String status = DeviceResponse.parseValue(value, "Camera.Menu.SDInfo=");
        ready = "ON".equals(status);
    }

}
