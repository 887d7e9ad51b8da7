/*
 * Reads the Parkingdpi tag into parkingdpi; exceptions are printed and leave the field unchanged.
 */
package com.quarero.app.dr.goke.device.bean;

import org.jsoup.nodes.Document;

public class GetParkingResponse extends DeviceResponse {

	public String parkingdpi;

	@Override public void cusParse(Document doc) {
		try {
			parkingdpi = getXMLOneTAG(doc, "Parkingdpi");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
