/*
 * Reads the Resolution and Rectime tags; both start null, and a missing tag sets an empty string
 * rather than leaving null.
 */
package com.quarero.app.dr.goke.device.bean;

import org.jsoup.nodes.Document;

public class GetRecordInfoResponse extends DeviceResponse {

	public String resolution = null;
	public String rectime = null;

	@Override public void cusParse(Document doc) {
		try {
			resolution = getXMLOneTAG(doc, "Resolution");
			rectime = getXMLOneTAG(doc, "Rectime");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
