/*
 * Pulls the firmware version out of the reply, which jsoup has already parsed into a Document.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Reply to 3012: the firmware version is the text of the String tag, e.g. "V1.0@QX302".
 */
public class FWVersionResponse extends DeviceResponse {

    public String fwVersion;

    @Override
    public void cusParse(Document doc) {
        Elements strings = doc.getElementsByTag("String");
        // With no String tag fwVersion stays null; if there are several, only the first one's text
        // is used.
        if (strings != null && strings.size() > 0) {
            fwVersion = strings.first().text();
        }
    }
}
