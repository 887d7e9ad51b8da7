/*
 * Stores a bit set of actions that a tab allows. Each constant is a distinct power of two,
 * combined with | and tested with &. Example: new MediaAction(DELETE | DOWNLOAD) holds 2 | 16 =
 * 18, so hasDelete and hasDownload return true and hasLock returns false.
 */
package com.quarero.lib.dr.res.medialist.config;

public class MediaAction {
    public static final int DELETE = 1 << 1;
    public static final int LOCK = 1 << 2;
    public static final int UNLOCK = 1 << 3;
    public static final int DOWNLOAD = 1 << 4;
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
