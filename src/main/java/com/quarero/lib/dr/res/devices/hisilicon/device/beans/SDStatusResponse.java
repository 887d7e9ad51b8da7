/*
 * Copies the SD card status, free space, total space and partition count from the parsed reply as
 * raw strings. Missing variables leave their fields null.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class SDStatusResponse extends DeviceResponse {

    public String sdstatus;
    public String sdfreespace;
    public String sdtotalspace;
    public String partitionnum;

    @Override
    public void cusParseX(String resp) {
        sdstatus = map.get("sdstatus");
        sdfreespace = map.get("sdfreespace");
        sdtotalspace = map.get("sdtotalspace");
        partitionnum = map.get("partitionnum");
    }

}
