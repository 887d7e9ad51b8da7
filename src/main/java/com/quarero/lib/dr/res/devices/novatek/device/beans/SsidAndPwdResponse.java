/*
 * Reads the SSID and PASSPHRASE tag texts from the Wi-Fi info reply; missing tags leave the fields
 * null.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SsidAndPwdResponse extends DeviceResponse {


    public String ssid;
    public String password;

    @Override
    public void parse(String xml) {
        // Status is not set here, so on a new object it stays 0 (TIMA_ERROR_OK) and isOK reports
        // true whatever the reply holds.
        Document doc = Jsoup.parse(xml);
        cusParse(doc);
    }

    @Override
    public void cusParse(Document doc) {
        Elements ssids = doc.getElementsByTag("SSID");
        if (ssids != null && ssids.size() > 0) {
            ssid = ssids.first().text();
        }
        Elements pwds = doc.getElementsByTag("PASSPHRASE");
        if (pwds != null && pwds.size() > 0) {
            password = pwds.first().text();
        }
    }
}
