/*
 * Reads an SD card reply as properties text and copies the card status, total and remaining values
 * into public string fields. The STSTUA_ constants are status strings callers can compare status
 * against. Each field stays null when its key is missing from the reply.
 */
package com.quarero.app.dr.mstar_hy.device.beans;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SDCardInfoResponse extends DeviceResponse {

	public static final String STSTUA_CARD_ERROR = "CARD_ERROR";
	public static final String STSTUA_NORMAL = "NORMAL";
	public static final String STSTUA_FORMAT_ING = "FORMAT_ING";
	public static final String STSTUA_FORMAT_FAILED = "FORMAT_FAILED";
	public static final String STSTUA_NEED_FORMAT = "NEED_FORMAT";
	public static final String STSTUA_NONE = "NONE";

	/**
	 * This string hides the inherited numeric status field, so code holding a DeviceResponse
	 * reference sees the inherited one.
	 */
	public String status;
	public String total;
	public String free;

	private void loadCardInfo(Properties pro) {

		status = pro.getProperty("Camera.Menu.CardInfo.CardStatus");
		total = pro.getProperty("Camera.Menu.CardInfo.LifeTimeTotal");
		free = pro.getProperty("Camera.Menu.CardInfo.RemainLifeTime");
	}

	@Override
	public void cusParse(String xml) {
		Properties pro = new Properties();
		InputStream inStream = null;
		try {
			inStream = new ByteArrayInputStream(xml.getBytes());
			pro.load(inStream);
			// Runs only if load succeeds; after an IOException the fields keep their earlier
			// values.
			loadCardInfo(pro);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
