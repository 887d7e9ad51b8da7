/*
 * Plain holder for one skin: its index, name, status bar color, top and home background drawables,
 * and whether it uses a light status bar with dark content.
 */
package com.quarero.carnet.m.main.lib.common.base;

public class Skin {
    public int idx;
    public String name;
    public int status;
    public int topRes;
    public int homeRes;
    public boolean light;

    public Skin(int idx, String name, int status, int topRes, int homeRes, boolean light) {
        super();
        this.idx = idx;
        this.name = name;
        this.status = status;
        this.topRes = topRes;
        this.homeRes = homeRes;
        this.light = light;
    }

    public Skin(int idx, String name, int status, int topRes) {
        // Shorthand for dark skins: the home drawable reuses topRes and light is false.
        this(idx, name, status, topRes, topRes, false);
    }
}
