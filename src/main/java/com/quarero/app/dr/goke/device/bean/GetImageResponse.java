/*
 * Reads nine image-setting tags, each stored as a string in a field named like its tag.
 */
package com.quarero.app.dr.goke.device.bean;

import org.jsoup.nodes.Document;

public class GetImageResponse extends DeviceResponse {

	public String Image_mirror;
	public String Ispmode;
	public String Brightness;
	public String Contrast;
	public String Hue;
	public String Saturation;
	public String Sharpness;
	public String Power_frequency;
	public String VideoFormat;

	@Override public void cusParse(Document doc) {

		// One try covers all reads, so an exception stops at that tag and later fields stay null;
		// missing tags just give empty strings.
		try {
			Image_mirror = getXMLOneTAG(doc, "Image_mirror");
			Ispmode = getXMLOneTAG(doc, "Ispmode");
			Brightness = getXMLOneTAG(doc, "Brightness");
			Contrast = getXMLOneTAG(doc, "Contrast");
			Hue = getXMLOneTAG(doc, "Hue");
			Saturation = getXMLOneTAG(doc, "Saturation");
			Sharpness = getXMLOneTAG(doc, "Sharpness");
			Power_frequency = getXMLOneTAG(doc, "Power_frequency");
			VideoFormat = getXMLOneTAG(doc, "VideoFormat");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
