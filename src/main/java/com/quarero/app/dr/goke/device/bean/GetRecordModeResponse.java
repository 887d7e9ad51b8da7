/*
 * Reads the RecMode tag into recMode, printing and swallowing any exception raised while reading.
 */
package com.quarero.app.dr.goke.device.bean;

import org.jsoup.nodes.Document;

public class GetRecordModeResponse extends DeviceResponse {

	public String recMode;

	@Override public void cusParse(Document doc) {
		try {
			recMode = getXMLOneTAG(doc, "RecMode");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
