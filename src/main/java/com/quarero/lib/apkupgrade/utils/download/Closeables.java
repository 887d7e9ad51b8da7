/*
 * Gives callers a one-line close that never lets an IOException escape, so it can follow an error
 * path without its own try/catch.
 */
package com.quarero.lib.apkupgrade.utils.download;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream quietly: null is skipped and a failure to close is only printed.
 */
public class Closeables {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
