/*
 * Extends the shared kit FileUtil with a name-from-path helper built on java.io.File, so an empty
 * path gives an empty name.
 */
package com.quarero.carnet.p2p.util;

import java.io.File;

public class FileUtil extends com.quarero.carnet.m.main.kit.FileUtil {

    /**
     * The last segment of the path, as in "a.mp4" for "/sdcard/x/a.mp4".
     */
    public static String getNameByPath(String path) {
        return new File(path).getName();
    }
}
