/*
 * Reads the Gsensordpi tag into gsensordpi; any exception is printed and the field keeps its prior
 * value.
 */
package com.quarero.app.dr.goke.device.bean;

import org.jsoup.nodes.Document;

public class GetGSensorResponse extends DeviceResponse {

	public String gsensordpi;

	@Override public void cusParse(Document doc) {
		try {
			gsensordpi = getXMLOneTAG(doc, "Gsensordpi");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
