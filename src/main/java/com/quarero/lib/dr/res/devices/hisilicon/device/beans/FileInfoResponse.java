/*
 * Pulls size, time, path and create out of the parsed variables, converting size and time to
 * longs.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class FileInfoResponse extends DeviceResponse {

    public long size;
    public long time;
    public String path;
    public String create;
    @Override
    public void cusParseX(String resp) {
        // A missing or non-numeric size or time falls back to 0, since Long.parseLong throws
        // NumberFormatException for null as well as for bad text.
        try {
            size = Long.parseLong(map.get("size"));
        } catch (Exception e) {
            size = 0;
        }
        try {
            time = Long.parseLong((map.get("time")));
        } catch (Exception e) {
            time = 0;
            e.printStackTrace();
        }
        path = map.get("path");
        create = map.get("create");
    }
}
