/*
 * Holds one setting with its choice Items and maps between item ids and display texts. getText
 * returns null when the value is null or no id matches.
 */
package com.quarero.app.dr.mstar_hy.device.beans;

import com.quarero.lib.dr.res.setting.config.Item;

import java.util.ArrayList;
import java.util.List;

public class SettingItem {
	public String id;
	public String title;
	public String sel;
	public List<Item> items = new ArrayList<>();

	public List<String> getIds() {
		List<String> result = new ArrayList<>();
		for (Item i : items) {
			result.add(i.id);
		}
		return result;
	}

	public List<String> getTexts() {
		List<String> result = new ArrayList<>();
		for (Item i : items) {
			result.add(i.text);
		}
		return result;
	}

	public String getText(String val) {
		if (items != null && val != null) {
			for (Item i : items) {
				// The match ignores case, so "on" matches id "ON"; when ids repeat, the first
				// matching item wins.
				if (val.equalsIgnoreCase(i.id)) {
					return i.text;
				}
			}
		}
		return null;
	}
}
