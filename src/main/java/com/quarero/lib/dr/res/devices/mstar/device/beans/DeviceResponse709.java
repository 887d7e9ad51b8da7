/*
 * Widens the success test for delete replies; any other body leaves status unchanged.
 */
package com.quarero.lib.dr.res.devices.mstar.device.beans;

/**
 * Reply to a delete: besides "0" and "715", a body starting with "709" counts as success.
 */
public class DeviceResponse709 extends DeviceResponse {

    @Override
    public void cusParse(String raw) {
        if (raw.startsWith("709")) {
            status = TIMA_ERROR_OK;
        }
    }
}
