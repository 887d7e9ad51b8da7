/*
 * Reads the count variable as an integer after the base parse.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class DirFileCountResponse extends DeviceResponse {

    public int count;

    @Override
    public void cusParseX(String resp) {
        String countStr = map.get("count");
        // A missing count leaves the field unchanged, which is 0 on a new object. A non-numeric
        // value such as "abc" sets it to 0.
        if (countStr != null) {
            try {
                count = Integer.parseInt(countStr.trim());
            } catch (Exception e) {
                e.printStackTrace();
                count = 0;
            }
        }
    }
}
