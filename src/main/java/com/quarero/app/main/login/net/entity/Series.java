/*
 * Holds a vehicle series under a brand id, sorted by name and shown by name when converted to
 * text.
 */
package com.quarero.app.main.login.net.entity;

import androidx.annotation.NonNull;

public class Series implements Comparable<Series> {
    public long id;
    public String name;
    public long vehicleBrandId;
    public String imageUrl;

    @Override
    public int compareTo(@NonNull Series o) {
        return name.compareTo(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
