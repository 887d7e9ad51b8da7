/*
 * A sub-tab inside a media tab, holding its name, type, whether it shows video, the actions it
 * allows, and whether it lists local files.
 */
package com.quarero.lib.dr.res.medialist.config;

public class SubMediaTab {
    public String name;
    public int type;
    public boolean video;
    public MediaAction action;
    public boolean local;

    private SubMediaTab(String name, int type, boolean video, MediaAction action, boolean local) {
        this.name = name;
        this.type = type;
        this.video = video;
        this.action = action;
        this.local = local;
    }

    /**
     * Makes a non-local video sub-tab. createPhoto does the same for photos.
     */
    public static SubMediaTab createVideo(String name, int type, MediaAction action) {
        return new SubMediaTab(name, type, true, action, false);
    }

    public static SubMediaTab createPhoto(String name, int type, MediaAction action) {
        return new SubMediaTab(name, type, false, action, false);
    }

    /**
     * The only factory that can set local to true.
     */
    public static SubMediaTab create(String name, int type, boolean video, MediaAction action, boolean local) {
        return new SubMediaTab(name, type, video, action, local);
    }
}
