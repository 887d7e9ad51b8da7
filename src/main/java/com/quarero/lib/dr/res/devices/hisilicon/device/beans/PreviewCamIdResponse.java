/*
 * Exposes the previewcamid variable from a parsed reply as text, or null when it is absent.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

public class PreviewCamIdResponse extends DeviceResponse {

    public String previewCamId;

    @Override
    public void cusParseX(String resp) {
        previewCamId = map.get("previewcamid");
    }
}
