/*
 * Reply that adds a list of option strings to the base device reply fields.
 */
package com.quarero.app.dr.ambarella_qx.device.beans;

import java.util.List;

public class MenuItem extends DeviceResponse {
    public List<String> options;
}
