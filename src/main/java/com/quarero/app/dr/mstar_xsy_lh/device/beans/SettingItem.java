/*
 * Holds one device setting: its id, a title, the id of the selected option in sel, and the option
 * list. getTexts and getIds return parallel lists in item order, so position i in one matches
 * position i in the other, which the radio dialog relies on.
 */
package com.quarero.app.dr.mstar_xsy_lh.device.beans;

import com.quarero.lib.dr.res.setting.config.Item;

import java.util.ArrayList;
import java.util.List;

public class SettingItem {
    public String id;
    public String title;
    public String sel;
    public List<Item> items = new ArrayList<>();

    public List<String> getTexts() {
        List<String> texts = new ArrayList<>();
        for (Item item : items) {
            texts.add(item.text);
        }
        return texts;
    }

    public List<String> getIds() {
        List<String> texts = new ArrayList<>();
        for (Item item : items) {
            texts.add(item.id);
        }
        return texts;
    }

    /**
     * Matches ids ignoring case and returns that option's text; with no match the id itself comes
     * back, and a null id returns null.
     */
    public String getText(String id) {
        if (items != null && id != null) {
            for (Item item : items) {
                if (id.equalsIgnoreCase(item.id)) {
                    return item.text;
                }
            }
        }
        return id;
    }
}
