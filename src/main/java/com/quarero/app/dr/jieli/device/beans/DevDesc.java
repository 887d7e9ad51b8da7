/*
 * Holds the device's product type and firmware version, and checks for "ac521x" in the type,
 * ignoring case.
 */
package com.quarero.app.dr.jieli.device.beans;

/**
 * 设备类型
 */
public class DevDesc {
    public String product_type;
    public String firmware_version;

    public boolean isAC521x() {
        if (product_type != null) {
            return product_type.toLowerCase().contains("ac521x");
        }
        return false;
    }
}
