package com.elranex.analytices.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the analytics SDK's close-quietly helper.
 */
public class StreamCloser {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
