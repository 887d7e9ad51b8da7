/*
 * Base for parsing device CGI replies. parse stores the raw text, sets status from the reply's
 * leading code, then hands the same text to cusParse, which subclasses override to fill their own
 * fields. parseValue and the tag helpers give subclasses a key lookup within a line and a Jsoup
 * first-tag lookup.
 */
package com.quarero.lib.dr.res.devices.mstar.device.beans;

import okhttp3.Call;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 通用响应结果包装.
 *
 * <pre>
 *      属性存放相应cgi结果的key-value
 * @see #parse(String)
 * </pre>
 */
public class DeviceResponse {
    public static final int TIMA_ERROR_FAIL     = -1;
    public static final int TIMA_ERROR_OK       = 0;
    public static final int TIMA_ERROR_EOS      = -5;
    public static final int TIMA_ERROR_NETWORK  = -100;

    public static final int TIMA_RECORD_STARTED = 1;
    public static final int TIMA_RECORD_STOPPED = 2;

    public int    status;
    public Call   call;

    public String raw;

    public boolean isOK() {
        return status == TIMA_ERROR_OK;
    }

    /**
     * 对raw[响应内容]解析, 将其中内容解析为对象属性.
     */
    public void parse(String raw) {
        this.raw = raw;
        // This is a prefix test, so a reply starting with "0" or "715" counts as success. Anything
        // else, including an empty reply, becomes TIMA_ERROR_FAIL.
        if (raw.startsWith("0")) {
            status = TIMA_ERROR_OK;
        } else if (raw.startsWith("715")) {
            status = TIMA_ERROR_OK;
        } else {
            status = TIMA_ERROR_FAIL;
        }
        // cusParse runs on failed replies too, so subclass fields are filled from error text as
        // well.
        cusParse(raw);
    }

    /**
     * 供子类将raw[响应内容]解析为对象属性.
     */
    public void cusParse(String raw) {
    }

    public static String parseValue(String response, String key) {
        String value = "";
        try {
            // The key is used as a regular expression in split. The value is the text after the
            // first match, up to the first platform line separator. A missing key, a key at the
            // very end, or a null response gives "". For example, "0\nCamid=3\n" with key "Camid="
            // and a "\n" separator gives "3".
            String[] values = response.split(key);
            if (values.length > 1 && values[1] != null) {
                String[] lines = values[1].split(System.getProperty("line.separator"));
                if (lines[0] != null) {
                    value = lines[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public Element firstElementByTag(Element doc, String tagName) {
        Elements elements = doc.getElementsByTag(tagName);
        if (elements != null) return elements.first();
        return null;
    }

    public String firstElementTextByTag(Element doc, String tagName) {
        Element element = firstElementByTag(doc, tagName);
        if (element != null) return element.text();
        return null;
    }

}
