/*
 * Wraps the list of top-level tabs, with getters addressed by tab index and sub-tab index. setTabs
 * must run before any getter, since the list starts out null.
 */
package com.quarero.lib.dr.res.medialist.config;

import java.util.ArrayList;
import java.util.List;

public class MediaTabs {
    private List<MediaTab> tabs;

    public void setTabs(List<MediaTab> tabs) {
        // A null argument becomes an empty list, so the getters do not fail on size.
        this.tabs = tabs == null ? new ArrayList<MediaTab>() : tabs;
    }

    public int getSize() {
        return tabs.size();
    }

    public int getSubSize(int pos) {
        return tabs.get(pos).subs.size();
    }

    public MediaTab getTab(int pos) {
        return tabs.get(pos);
    }

    /**
     * group picks the tab and pos picks the sub-tab inside it. Either index out of range throws.
     */
    public SubMediaTab getSubTab(int group, int pos) {
        return tabs
                .get(group).subs
                .get(pos);
    }

    public List<MediaTab> getTabs() {
        return tabs;
    }

    public List<SubMediaTab> getSubTabs(int pos) {
        return tabs.get(pos).subs;
    }
}
