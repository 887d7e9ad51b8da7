/*
 * Copies the device's type, model, serial number, software version and hardware version out of the
 * reply's variable map after the base parse. Any variable that is missing leaves its field null.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class DeviceAttrResponse extends DeviceResponse {
    public String type;
    public String model;
    public String serialNum;
    public String softVersion;
    public String hardversion;


    @Override
    public void cusParseX(String resp) {
        type = map.get("type");
        model = map.get("model");
        serialNum = map.get("serialnum");
        softVersion = map.get("softversion");
        hardversion = map.get("hardversion");
    }
}
