/*
 * Turns a settings reply into a map from command number to current status text, pairing each Cmd
 * tag with the Status tag at the same position. Status is set to OK before parsing, so a reply
 * with no Cmd tags still succeeds with an empty map.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import android.util.SparseArray;

import com.quarero.lib.dr.res.setting.config.DynamicConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AllSettingsResponse extends DeviceResponse {

    public SparseArray<String> curStatusMap;
    public DynamicConfig dynamicConfig;

    public AllSettingsResponse() {
        curStatusMap = new SparseArray<>();
        dynamicConfig = new DynamicConfig();
    }

    @Override
    public void parse(String xml) {
        status = TIMA_ERROR_OK;
        Document doc = Jsoup.parse(xml);
        Elements cmds = doc.getElementsByTag("Cmd");
        Elements statuss = doc.getElementsByTag("Status");
        int count = cmds.size();
        for (int i = 0; i < count; i++) {
            // A non-numeric Cmd text throws NumberFormatException, and fewer Status than Cmd tags
            // makes get(i) throw.
            int cmd = Integer.parseInt(cmds.get(i).text());
            String status = statuss.get(i).text();
            curStatusMap.put(cmd,status);
        }
    }

}
