/*
 * Reads the Firmware_version tag into fwVersion after the base Result handling.
 */
package com.quarero.app.dr.goke.device.bean;

import org.jsoup.nodes.Document;

public class FWVersionResponse extends DeviceResponse {

	public String fwVersion ;


	@Override public void cusParse(Document doc) {
		fwVersion = getXMLOneTAG(doc, "Firmware_version");
	}
}
