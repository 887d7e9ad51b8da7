/*
 * Wraps the list of top tabs and gives index-based access to them and their sub tabs. The tabs
 * list starts as null, so setTabs must run before any getter. Every indexed accessor goes through
 * List.get and throws for an index out of range.
 */
package com.quarero.lib.dr.res.medialist.config;

import java.util.ArrayList;
import java.util.List;

public class MediaTabs {
    private List<MediaTab> tabs;

    public int getSize() {
        return tabs.size();
    }

    public MediaTab getTab(int idx) {
        return tabs.get(idx);
    }

    public int getSubSize(int idx) {
        return tabs.get(idx).subs.size();
    }

    public SubMediaTab getSubTab(int idx, int idxSub) {
        return tabs.get(idx).subs.get(idxSub);
    }

    public List<SubMediaTab> getSubTabs(int idx) {
        return tabs.get(idx).subs;
    }

    public List<MediaTab> getTabs() {
        return tabs;
    }

    /**
     * Turns null into an empty list, so getSize then returns 0 instead of failing.
     */
    public void setTabs(List<MediaTab> tabs) {
        this.tabs = tabs == null ? new ArrayList<MediaTab>() : tabs;
    }
}
