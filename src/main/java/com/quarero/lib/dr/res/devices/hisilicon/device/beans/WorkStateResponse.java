/*
 * Exposes workmode, running and emrrecord from a parsed reply as raw strings. Any absent variable
 * stays null.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class WorkStateResponse extends DeviceResponse {
    public String workMode;
    public String running;
    public String emrRecord;

    @Override
    public void cusParseX(String resp) {
        workMode = map.get("workmode");
        running = map.get("running");
        emrRecord = map.get("emrrecord");
    }


}
