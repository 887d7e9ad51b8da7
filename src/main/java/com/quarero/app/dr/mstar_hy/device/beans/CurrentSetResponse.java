/*
 * Loads a device reply as key=value properties text in cusParse, then answers key lookups through
 * getVal.
 */
package com.quarero.app.dr.mstar_hy.device.beans;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CurrentSetResponse extends DeviceResponse {

	private Properties pros;

	@Override
	public void cusParse(String xml) {
		// A new Properties on each call, so entries from an earlier reply never carry over.
		pros = new Properties();
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(xml.getBytes());
			pros.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public String getVal(String key) {
		return getVal(key, null);
	}

	public String getVal(String key, String defVal) {
		String val = null;
		// Before cusParse has run, pros is null and the result is null even when a defVal is
		// given.
		if (pros != null) {
			val = pros.getProperty(key, defVal);
		}
		return val;
	}
}
