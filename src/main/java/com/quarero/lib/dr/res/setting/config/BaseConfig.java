/*
 * Holds named option lists, each a list of id/text Items under a key, plus display names recorded
 * per key from ItemWrappers. Lookups translate between ids and texts using a case-insensitive
 * match where the first match wins. Missing keys or values give -1, null or an empty list.
 */
package com.quarero.lib.dr.res.setting.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseConfig {
	public HashMap<String, List<Item>> configs = new HashMap<>();
	public HashMap<String, String> itemWrapperNames = new HashMap<>();

	/**
	 * Only the item lists are cleared; wrapper names stay in itemWrapperNames.
	 */
	public void clear() {
		configs.clear();
	}

	/**
	 * Replaces any existing list for the key and records no wrapper name.
	 */
	public void putItems(String key, List<Item> items) {
		configs.put(key, items);
	}

	public void putItemWrapper(ItemWrapper wrapper) {
		configs.put(wrapper.key, wrapper.item);
		itemWrapperNames.put(wrapper.key, wrapper.name);
	}

	public String getItemWrapperName(String key){
		return itemWrapperNames.get(key);
	}

	/**
	 * Appends to the list, creating it on first use. Duplicate ids or texts are kept.
	 */
	public void addItem(String name, String id, String text) {
		Item i = new Item(id, text);
		List<Item> items = configs.get(name);
		if (null == items) {
			items = new ArrayList<>();
			configs.put(name, items);
		}
		items.add(i);
	}

	public List<Item> getItem(String name) {
		return configs.get(name);
	}

	public boolean hasItem(String name) {
		List<Item> items = configs.get(name);
		return null != items;
	}

	/**
	 * Builds a new list each call, so changes to it do not reach the config.
	 */
	public List<String> getIds(String name) {
		List<String> ids = new ArrayList<>();
		List<Item> items = configs.get(name);
		if (null == items) {
			return ids;
		}
		for (Item i : items) {
			ids.add(i.id);
		}
		return ids;
	}

	public List<String> getTexts(String name) {
		List<String> texts = new ArrayList<>();
		List<Item> items = configs.get(name);
		if (null == items) {
			return texts;
		}
		for (Item i : items) {
			texts.add(i.text);
		}
		return texts;
	}

	/**
	 * Returns the list position of the first case-insensitive match. With items ("A","x") and
	 * ("a","y"), indexId(name, "a") gives 0.
	 */
	public int indexId(String name, String id) {
		if (null == name || null == id)
			return -1;
		List<Item> items = configs.get(name);
		if (null == items)
			return -1;
		int len = items.size();
		for (int i = 0; i < len; i++) {
			Item item = items.get(i);
			if (id.equalsIgnoreCase(item.id)) {
				return i;
			}
		}
		return -1;
	}

	public int indexText(String name, String text) {
		if (null == name || null == text)
			return -1;
		List<Item> items = configs.get(name);
		if (null == items)
			return -1;
		int len = items.size();
		for (int i = 0; i < len; i++) {
			Item item = items.get(i);
			if (text.equalsIgnoreCase(item.text)) {
				return i;
			}
		}
		return -1;
	}

	public String idToText(String name, String id) {
		if (null == name || null == id)
			return null;
		List<Item> items = configs.get(name);
		if (null == items)
			return null;
		for (Item item : items) {
			if (id.equalsIgnoreCase(item.id)) {
				return item.text;
			}
		}
		return null;
	}

	public String textToId(String name, String text) {
		if (null == name || null == text)
			return null;
		List<Item> items = configs.get(name);
		if (null == items)
			return null;
		for (Item item : items) {
			if (text.equalsIgnoreCase(item.text)) {
				return item.id;
			}
		}
		return null;
	}
}
