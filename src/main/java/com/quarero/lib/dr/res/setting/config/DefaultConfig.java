/*
 * Builds the default settings from a JSON asset, "settings_" + appID + ".json" unless another name
 * is given. Gson parses the asset as a list of ItemWrapper. mix then lays a DynamicConfig's lists
 * and names over it.
 */
package com.quarero.lib.dr.res.setting.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class DefaultConfig extends BaseConfig {
	public static DefaultConfig load(Context context) {
		return load(context, "settings_" + DrHelper.get().appID() + ".json");
	}

	public static DefaultConfig load(Context context, String name) {
		DefaultConfig config = new DefaultConfig();

		Gson gson = new GsonBuilder().create();
		Type itemType = new TypeToken<List<ItemWrapper>>() {
		}.getType();
		try {
			// Any failure is caught and a config with whatever had loaded so far is returned.
			// Failures include a missing asset, bad JSON, or a null parse result failing in the
			// loop.
			List<ItemWrapper> temps = gson.fromJson(new InputStreamReader(context.getResources()
					.getAssets().open(name)), itemType);
			for (ItemWrapper wrapper : temps) {
				// putItems is used, so the wrapper names from the JSON are not recorded.
				config.putItems(wrapper.key, wrapper.item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Entries in dc replace defaults with the same key; keys that only exist in the defaults are
	 * kept.
	 */
	public void mix(DynamicConfig dc) {
		configs.putAll(dc.configs);
		itemWrapperNames.putAll(dc.itemWrapperNames);
	}
}
