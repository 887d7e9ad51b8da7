/*
 * Parses the free space reply like the base parse, but keeps the Value text as a string in space
 * instead of an int, and does not call cusParse.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SDSpaceResponse extends DeviceResponse {


    public String space;

    @Override
    public void parse(String xml) {
        // Without a Status tag the reply stays TIMA_ERROR_CONTENT; without a Value tag space stays
        // null.
        status = TIMA_ERROR_CONTENT;
        Document doc = Jsoup.parse(xml);
        Elements cmds = doc.getElementsByTag("Cmd");
        if (cmds != null && cmds.size() > 0) {
            cmd = Integer.parseInt(cmds.first().text());
        }
        Elements statuss = doc.getElementsByTag("Status");
        if (statuss != null && statuss.size() > 0) {
            status = Integer.parseInt(statuss.first().text());
        }
        Elements values = doc.getElementsByTag("Value");
        if (values != null && values.size() > 0) {
            space = values.first().text();
        }
    }
}
