/*
 * Immutable pair of a numeric id and a display title for one popup list entry.
 */
package com.quarero.app.common.dr.medialist.module;

public class ListPopupItem {
    private int id;
    private String title;

    public ListPopupItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
