package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

import java.util.Arrays;
import java.util.List;

public class ParamCapabilityResponse extends DeviceResponse {

    public List<String> capability;

    @Override
    public void cusParseX(String resp) {
        // Needs a capability variable. The result is a fixed-size list and its entries are not
        // trimmed.
        capability = Arrays.asList(map.get("capability").split(","));
    }
}
