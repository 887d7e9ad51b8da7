/*
 * Turns the device's settings XML into SettingItem objects with jsoup: each menu element becomes
 * one entry, and its options are Item pairs built from the id attribute and text of its nested
 * item elements.
 */
package com.quarero.app.dr.mstar_hy.device.beans;

import com.quarero.lib.dr.res.setting.config.Item;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AllSettingsResponse extends DeviceResponse {

	public String sdStatus;

	public String fwVersion;

	public String ssid;

	public String password;

	/**
	 * parse appends to this list without clearing it, so calling parse twice adds entries to those
	 * already here.
	 */
	public List<SettingItem> settings = new ArrayList<>();

	@Override
	public void parse(String xml) {
		// Status is set to 0 before parsing, whatever the XML contains.
		status = 0;

		org.jsoup.nodes.Document doc = Jsoup.parse(xml);
		Elements menus = doc.getElementsByTag("menu");
		for (Element menu : menus) {
			String id = menu.attr("id");
			String title = menu.attr("title");
			if (id != null) {
				SettingItem item = new SettingItem();
				item.id = id;
				item.title = title;
				// Collects every item element nested anywhere under the menu, in document order.
				ArrayList<Element> items = menu.getElementsByTag("item");
				if (items != null) {
					for (Element it : items) {
						String itId = it.attr("id");
						String text = it.text();
						Item i = new Item(itId, text);
						item.items.add(i);
					}
					// only menus that offer at least one option are kept
					if (item.items.size() > 0) {
						settings.add(item);
					}
				}
			}
		}
	}
}
