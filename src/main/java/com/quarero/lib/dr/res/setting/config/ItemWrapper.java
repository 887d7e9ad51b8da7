/*
 * A named list of id/text Items under a key, matching the objects DefaultConfig reads from JSON.
 * The factory pairs ids and texts by index.
 */
package com.quarero.lib.dr.res.setting.config;

import java.util.ArrayList;
import java.util.List;

public class ItemWrapper {
	public String name;
	public String key;
	public List<Item> item;

	public static ItemWrapper fromIdsAndTexts(String name, String key,
			List<String> ids, List<String> texts) {
		ItemWrapper wrapper = new ItemWrapper();
		// Invalid input gives a wrapper with all fields null rather than null. For example, two
		// ids and three texts fail the size check.
		if (null == key || null == ids || null == texts
				|| ids.size() != texts.size()) {
			return wrapper;
		}
		wrapper.name = name;
		wrapper.key = key;
		wrapper.item = new ArrayList<>();
		int len = ids.size();
		for (int i = 0; i < len; i++) {
			wrapper.item.add(new Item(ids.get(i), texts.get(i)));
		}
		return wrapper;
	}
}
