/*
 * Bit flags naming the actions allowed on media, combined with bitwise OR. For example,
 * DELETE|DOWNLOAD is 2|16 = 18, so hasDelete and hasDownload are true and hasLock is false.
 */
package com.quarero.lib.dr.res.medialist.config;

public class MediaAction {
    public static final int DELETE = 0x01 << 1;
    public static final int LOCK = 0x01 << 2;
    public static final int UNLOCK = 0x01 << 3;
    public static final int DOWNLOAD = 0x01 << 4;
    /**
     * The combined flag mask, which cannot change after construction.
     */
    public final int actions;

    public MediaAction(int actions) {
        this.actions = actions;
    }

    public boolean hasDelete() {
        return (actions & DELETE) != 0;
    }

    public boolean hasLock() {
        return (actions & LOCK) != 0;
    }

    public boolean hasUnlock() {
        return (actions & UNLOCK) != 0;
    }

    public boolean hasDownload() {
        return (actions & DOWNLOAD) != 0;
    }
}
