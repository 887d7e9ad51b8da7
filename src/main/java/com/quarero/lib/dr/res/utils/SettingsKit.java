/*
 * Adds a Chinese label to setting option strings by looking each one up in a fixed table built
 * once when the class loads. Lookups trim and lower-case the input, so every key in the table is
 * lower case.
 */
package com.quarero.lib.dr.res.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsKit {

    private static final HashMap<String, String> translations = new HashMap<>();

    static {
        translations.put("on", "开");
        translations.put("off", "关");
        translations.put("low", "低");
        translations.put("med", "中"); // middle = med
        translations.put("middle", "中");
        translations.put("high", "高");
        // Each of the four loops covers 1 to 119, so "45min", "45 min", "45hour" and "45h" all
        // match but "120min" does not.
        for (int i = 1; i < 120; i++) {
            translations.put(i + "min", i + "分钟");
        }
        for (int i = 1; i < 120; i++) {
            translations.put(i + " min", i + "分钟");
        }
        for (int i = 1; i < 120; i++) {
            translations.put(i + "hour", i + "小时");
        }
        for (int i = 1; i < 120; i++) {
            translations.put(i + "h", i + "小时");
        }
        translations.put("accplug", "随车启动");
        translations.put("always", "始终");
        translations.put("none", "无");
        translations.put("normal", "普通");
    }

    /**
     * A null list gives an empty list. A null element stays null at the same position in the
     * result.
     */
    public static List<String> translateItems(List<String> items) {
        List<String> r = new ArrayList<>();
        if (items != null) {
            for (String s : items) {
                r.add(translateItem(s));
            }
        }
        return r;
    }

    public static String translateItem(String item) {
        if (item == null) return null;
        // Only the lookup key is normalized and the original text is kept, so " On" returns " On"
        // followed by the mapped label in parentheses. Unknown items come back unchanged.
        String key = item.trim().toLowerCase();
        String value = translations.get(key);
        if (value != null)
            return item + " (" + value + ")";
        return item;
    }

}
