/*
 * Parses the device's settings XML with Jsoup into SettingItem entries, one per menu element. Each
 * entry holds the menu's id, title, current selection and its options. Status is set to 0 at the
 * start of parse. Entries are appended to settings, which is created once with the object and is
 * not cleared by parse.
 */
package com.quarero.app.dr.mstar_wykj.device.beans;

import com.quarero.lib.dr.res.setting.config.Item;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AllSettingsResponse extends DeviceResponse {

    public List<SettingItem> settings = new ArrayList<>();

    @Override
    public void parse(String xml) {
        status = 0;
        //解析xml内容
        Document document = Jsoup.parse(xml);
        ArrayList<Element> menuEls = document.getElementsByTag("menu");
        // A menu without an id or without a sel child is skipped and adds no entry.
        for (Element menuEl : menuEls) {
            String id = menuEl.attr("id");
            String title = menuEl.attr("title");
            String sel = firstElementTextByTag(menuEl, "sel");
            if (id == null || sel == null) {
                continue;
            }

            SettingItem settingItem = new SettingItem();
            settingItem.id = id;
            settingItem.title = title;
            settingItem.sel = sel;
            ArrayList<Element> itemEls = menuEl.getElementsByTag("item");
            if (itemEls == null) {
                continue;
            }
            // Each item child becomes an Item built from its id attribute and text. Items keep
            // document order, which is the order the choice dialog later shows and indexes.
            for (Element itemEl : itemEls) {
                String idEl = itemEl.attr("id");
                String textEl = itemEl.text();
                Item item = new Item(idEl, textEl);
                settingItem.items.add(item);
            }
            settings.add(settingItem);
        }
    }

}
