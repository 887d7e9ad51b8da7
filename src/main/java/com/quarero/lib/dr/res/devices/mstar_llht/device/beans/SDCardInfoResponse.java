/*
 * Turns the card-info reply into one display string built from two keyed values.
 */
package com.quarero.lib.dr.res.devices.mstar_llht.device.beans;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

/**
 * Reply to "get Camera.Menu.CardInfo.*": sdCardInfo is the card's remaining over its total, as
 * shown on the settings screen, e.g. "12GB/32GB".
 */
public class SDCardInfoResponse extends DeviceResponse {
    public String sdCardInfo;

    @Override
    public void cusParse(String response) {
        // Joins the two values with a slash, so RemainLifeTime=12GB and LifeTimeTotal=32GB give
        // "12GB/32GB".
        sdCardInfo = parseValue(response, "RemainLifeTime=") + "/" + parseValue(response, "LifeTimeTotal=");
    }
}
