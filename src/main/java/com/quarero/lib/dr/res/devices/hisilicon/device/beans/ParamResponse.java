/*
 * Exposes the reply's value variable as text. This field shadows the inherited int value.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class ParamResponse extends DeviceResponse {
    public String value;

    @Override
    public void cusParseX(String resp) {
        value = map.get("value");
    }
}
