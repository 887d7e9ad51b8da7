/*
 * Holds a device reply. parse keeps the raw text and reads the first Result element with Jsoup. It
 * turns that element into status through updateStatus, then passes the same Document to cusParse
 * for subclass fields.
 */
package com.quarero.app.dr.goke.device.bean;

import okhttp3.Call;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DeviceResponse {

	public static final int TIMA_ERROR_FAIL = -1;
	public static final int TIMA_ERROR_OK = 0;
	public static final int TIMA_ERROR_NETWORK = -1000;
	public static final int TIMA_ERROR_CONTENT = -1001;
	public static final int TIMA_ERROR_GET_SDCARD_STATUS = -2001;

	public static final int TIMA_RECORD_STARTED = 1;
	public static final int TIMA_RECORD_STOPPED = 2;

	public Call call;
	public String raw;
	public String result;
	public int status = TIMA_ERROR_OK;

	/**
	 * Returns true after any parse, since getXMLOneTAG returns an empty string, not null.
	 */
	public boolean isDVRNetwork() {
		if (result != null)
			return true;
		return false;
	}

	public void parse(String raw) {

		this.raw = raw;

		Document doc = Jsoup.parse(raw);

		result = getXMLOneTAG(doc, "Result");

		updateStatus();

		cusParse(doc);
	}

	public void updateStatus() {
		// The comparison ignores case, and an empty or missing Result yields TIMA_ERROR_FAIL.
		if ("OK".equalsIgnoreCase(result)) {
			status = TIMA_ERROR_OK;
		} else {
			status = TIMA_ERROR_FAIL;
		}
	}

	public boolean isOK() {
		return status == TIMA_ERROR_OK;
	}

	public void cusParse(Document doc) {
	}

	/**
	 * 获取TAG的文本值
	 */
	public String getXMLOneTAG(Document doc, String tag) {
		Elements ele = doc.getElementsByTag(tag);
		// Only the first matching element counts, and no match gives an empty string.
		if (ele != null && ele.size() > 0) {
			return ele.first().text();
		}
		return "";
	}
}
