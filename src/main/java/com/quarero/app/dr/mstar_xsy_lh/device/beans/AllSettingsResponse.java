/*
 * Turns a device reply into grouped setting definitions using jsoup. Each menu element becomes a
 * SettingItem carrying the menu's id and title, and each item element under it becomes an Item
 * pairing that element's id with its text. Menus with no item elements are left out. parse sets
 * status to 0 and appends to settings without clearing it, so a second call on one instance adds
 * every group again.
 */
package com.quarero.app.dr.mstar_xsy_lh.device.beans;

import com.quarero.lib.dr.res.setting.config.Item;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AllSettingsResponse extends DeviceResponse {
    public List<SettingItem> settings = new ArrayList<>();

    @Override
    public void parse(String body) {
        status = 0;
        org.jsoup.nodes.Document doc = Jsoup.parse(body);
        Elements menuElements = doc.getElementsByTag("menu");
        for (Element menuElement : menuElements) {
            String folderId = menuElement.attr("id");
            String title = menuElement.attr("title");

            if (folderId != null) {
                SettingItem setting = new SettingItem();
                setting.id = folderId;
                setting.title = title;
                // getElementsByTag searches all descendants, so item elements at any depth below
                // the menu are collected.
                ArrayList<Element> settingElements = menuElement.getElementsByTag("item");
                if (settingElements != null && settingElements.size() > 0) {
                    for (Element settingElement : settingElements) {
                        String id = settingElement.attr("id");
                        String text = settingElement.text();
                        Item item = new Item(id, text);
                        setting.items.add(item);
                    }
                    settings.add(setting);
                }
            }
        }
    }
}
