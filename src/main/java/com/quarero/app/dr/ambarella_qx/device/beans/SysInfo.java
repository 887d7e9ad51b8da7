/*
 * Device system reply with brand, firmware version, HTTP port and the media, video, event and
 * photo folder names.
 */
package com.quarero.app.dr.ambarella_qx.device.beans;

public class SysInfo extends DeviceResponse {
    public String brand;
    public String fw_ver;
    public int http_port;
    public String media_folder;
    public String video_folder;
    public String event_folder;
    public String photo_folder;
}
