/*
 * A top-level media tab with a display name, a type, and its sub-tabs, kept by reference.
 */
package com.quarero.lib.dr.res.medialist.config;

import java.util.List;

public class MediaTab {
    public String name;
    public int type;
    public List<SubMediaTab> subs;

    private MediaTab(String name, int type, List<SubMediaTab> subs) {
        this.name = name;
        this.type = type;
        this.subs = subs;
    }

    /**
     * Throws if i is outside the sub-tab list.
     */
    public SubMediaTab getSub(int i) {
        return subs.get(i);
    }

    public static MediaTab create(String name, int type, List<SubMediaTab> subs) {
        return new MediaTab(name, type, subs);
    }
}
