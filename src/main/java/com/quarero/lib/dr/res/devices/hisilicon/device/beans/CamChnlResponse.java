/*
 * Exposes the camchnl variable from a parsed device reply, or null when it is absent.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class CamChnlResponse extends DeviceResponse {
    public String camChnl;
    @Override
    public void cusParseX(String resp) {
        camChnl = map.get("camchnl");
    }
}
