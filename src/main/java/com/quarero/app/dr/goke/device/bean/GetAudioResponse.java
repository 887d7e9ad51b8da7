/*
 * Reads the RecMute tag into recMute; parse errors are printed and leave it unset.
 */
package com.quarero.app.dr.goke.device.bean;

import org.jsoup.nodes.Document;

public class GetAudioResponse extends DeviceResponse {

	public String recMute;

	@Override public void cusParse(Document doc) {
		try {
			recMute = getXMLOneTAG(doc, "RecMute");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
