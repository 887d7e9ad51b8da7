/*
 * Holds one device setting menu: its id, title, selected option id and options. getIds and
 * getTexts return lists that match by position, and getText maps an option id to its text.
 */
package com.quarero.app.dr.mstar_xsy.device.beans;

import com.quarero.lib.dr.res.setting.config.Item;

import java.util.ArrayList;
import java.util.List;

public class SettingItem {

	public String id;
	public String title;
	public String sel;

	public List<Item> items = new ArrayList<>();


	public SettingItem() {
	}

	public List<String> getIds() {
		List<String> ids = new ArrayList<>();
		for (Item i : items) {
			ids.add(i.id);
		}
		return ids;
	}

	public String getText(String id) {
		if (items != null && id != null) {
			for (Item i : items) {
				// The id match ignores case and the first match wins. Null comes back when nothing
				// matches or id is null.
				if (id.equalsIgnoreCase(i.id)) {
					return i.text;
				}
			}
		}
		return null;
	}

	public List<String> getTexts() {
		List<String> texts = new ArrayList<>();
		for (Item i : items) {
			texts.add(i.text);
		}
		return texts;
	}

}
