/*
 * Holds one device setting: its id, title, currently selected option id and its list of options.
 * getIds and getTexts return parallel lists in item order, so index i in one matches index i in
 * the other.
 */
package com.quarero.app.dr.mstar_wykj.device.beans;

import com.quarero.lib.dr.res.setting.config.Item;

import java.util.ArrayList;
import java.util.List;

public class SettingItem {

    public String id;
    public String sel;
    public String title;
    public List<Item> items = new ArrayList<>();

    public List<String> getIds() {
        List<String> ids = new ArrayList<>();
        for (Item item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    public List<String> getTexts() {
        List<String> texts = new ArrayList<>();
        for (Item item : items) {
            texts.add(item.text);
        }
        return texts;
    }

    /**
     * Looks up an option id ignoring case and returns its text. It returns null for a null id or
     * when nothing matches.
     */
    public String getText(String id) {
        if (items != null && id != null) {
            for (Item item : items) {
                if (id.equalsIgnoreCase(item.id)) {
                    return item.text;
                }
            }
        }
        return null;
    }
}
