/*
 * Reads the camera's menu reply as Java properties text (key=value lines). From it, it builds the
 * live RTSP URL into the shared static DeviceKit.rtspLive and keeps the firmware version on this
 * object.
 */
package com.quarero.app.dr.mstar_xsy.device.beans;

import com.quarero.app.dr.mstar_xsy.device.DeviceKit;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CameraMenuResponse extends DeviceResponse {

	public String fwVersion;

	public CameraMenuResponse() {
	}

	@Override
	public void cusParse(String xmlString) {
		Properties props = new Properties();
		InputStream inputStream = null;
		try {
			// getBytes uses the platform default charset, while Properties.load reads the stream
			// as ISO-8859-1.
			inputStream = new ByteArrayInputStream(xmlString.getBytes());
			props.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		applyProperties(props);
	}

	private void applyProperties(Properties props) {
		// A missing key defaults to "0"; a value of 2 gives the RTSP prefix plus "/liveRTSP/av2".
		String rtspValue = props.getProperty("Camera.Preview.RTSP.av", "0");
		DeviceKit.rtspLive = DeviceKit.getRTSPPrefix() + "/liveRTSP/av" + rtspValue;
		// Null when the reply has no firmware key.
		fwVersion = props.getProperty("Camera.Menu.FWversion");
	}

}
