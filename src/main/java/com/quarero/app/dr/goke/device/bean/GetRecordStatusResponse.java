/*
 * Reads the RecStat tag into recStat; missing tags give an empty string, and exceptions are
 * printed.
 */
package com.quarero.app.dr.goke.device.bean;

import org.jsoup.nodes.Document;

public class GetRecordStatusResponse extends DeviceResponse {

	public String recStat;

	@Override public void cusParse(Document doc) {
		try {
			recStat = getXMLOneTAG(doc, "RecStat");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
