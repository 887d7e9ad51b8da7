/*
 * Turns the device's XML settings menu into a DynamicConfig. parse reads every menu element and,
 * for each item element inside it, records the menu id, the item id and the item text. Results
 * collect in the dynamicConfig field, which is created once per instance.
 */
package com.quarero.app.dr.mstar_wykj_ex.device.beans;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AllSettingsResponse extends DeviceResponse {
    public String ssid;
    public String password;
    public CameraMenuResponse cameraMenu;
    public DynamicConfig dynamicConfig = new DynamicConfig();

    @Override
    public void parse(String content) {
        // Status is set to 0 before parsing, whatever the content holds.
        this.status = 0;
        Document doc = Jsoup.parse(content);

        /*
         * <menu id="...">
         *      <item id="...">text</item>
         * </menu>
         */
        ArrayList<Element> menus = doc.getElementsByTag("menu");
        for (Element e : menus) {
            String menuSource = e.attr("id");
            ArrayList<Element> listItems = e.getElementsByTag("item");
            if (listItems != null) {
                for (Element item : listItems) {
                    String itemSource = item.attr("id");
                    String itemText = item.text();

                    dynamicConfig.addItem(menuSource, itemSource, itemText);
                }
            }
        }
    }
}
