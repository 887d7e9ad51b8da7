/*
 * Describes one top-level tab as a name, a type and its sub tabs. The list passed to create is
 * stored as is, so later additions to that list show up in the tab. getSub throws for an index
 * outside the list.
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

    public static MediaTab create(String name, int type, List<SubMediaTab> subs) {
        return new MediaTab(name, type, subs);
    }

    public SubMediaTab getSub(int subIdx) {
        return subs.get(subIdx);
    }
}
