/*
 * Parses the device's XML list of setting menus into SettingItem objects, each holding the menu
 * id, title, current selection and ordered options. Jsoup walks every menu element. A menu is
 * stored only if it yields at least one item, so the settings screen never gets a row without
 * options.
 */
package com.quarero.app.dr.mstar_xsy.device.beans;

import com.quarero.lib.dr.res.setting.config.Item;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AllSettingsResponse extends DeviceResponse {

	/**
	 * Filled by parse with menus in document order.
	 */
	public List<SettingItem> settings = new ArrayList<>();

	@Override
	public void parse(String xmlString) {
		// status is set to 0 before any parsing, whatever the XML holds.
		this.status = 0;
		Document doc = Jsoup.parse(xmlString);
		Elements menuElements = doc.getElementsByTag("menu");
		for (Element menu : menuElements) {
			String id = menu.attr("id");
			String title = menu.attr("title");
			String sel = firstElementTextByTag(menu, "sel");
			if (id != null && sel != null) {
				SettingItem settingItem = new SettingItem();
				settingItem.id = id;
				settingItem.title = title;
				settingItem.sel = sel;
				// getElementsByTag searches every descendant of the menu, so item tags nested at
				// any depth are collected in document order.
				Elements items = menu.getElementsByTag("item");
				if (items != null) {
					for (Element item : items) {
						String itemId = item.attr("id");
						String text = item.text();
						Item i = new Item(itemId, text);
						settingItem.items.add(i);
					}
					if (settingItem.items.size() > 0) {
						settings.add(settingItem);
					}
				}
			}
		}
	}
}
