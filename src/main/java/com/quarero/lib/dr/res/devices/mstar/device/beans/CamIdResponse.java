/*
 * Reads the text after "Camid=" up to the line end into camId.
 */
package com.quarero.lib.dr.res.devices.mstar.device.beans;

public class CamIdResponse extends DeviceResponse {
    public String camId;

    @Override
    public void cusParse(String response) {
        camId = parseValue(response, "Camid=");
    }
}
