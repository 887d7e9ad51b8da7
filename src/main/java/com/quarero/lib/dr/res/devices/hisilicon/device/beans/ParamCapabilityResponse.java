package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

import java.util.Arrays;
import java.util.List;

public class ParamCapabilityResponse extends DeviceResponse {

    public List<String> capability;

    @Override
    public void cusParseX(String resp) {
        // Reads the capability variable when present. The result is a fixed-size list and its entries are not
        // trimmed.
        if (map.get("capability") != null) {
            capability = Arrays.asList(map.get("capability").split(","));
        }
    }
}
