/*
 * Exposes the camnum variable from a parsed device reply, or null when it is absent.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class CamNumResponse extends DeviceResponse {
    public String camNum;
    @Override
    public void cusParseX(String resp) {
        camNum = map.get("camnum");
    }
}
