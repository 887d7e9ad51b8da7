/*
 * Copies one stream into another with commons-io, optionally reporting the running byte total
 * after each write through the listener. Neither method closes the streams, so callers must close
 * both.
 */
package com.quarero.carnet.m.main.lib.common.network.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopyUtils {

    private static final int BUFFER_SIZE = 64 * 1024;

    public static interface Listener {
        void onBytesCopied(long totalCopiedBytes);
    }

    public static void copy(InputStream in, OutputStream out, final Listener listener) throws IOException {
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null, if you don't want listener, use @copy(in,out) one");
        }
        CountingOutputStream counter = new CountingOutputStream(out) {
            @Override
            protected void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                // getByteCount gives the cumulative total, not the chunk size. If each read fills
                // the 64 KiB buffer, a 150,000-byte copy reports 65,536, then 131,072, then
                // 150,000.
                listener.onBytesCopied(getByteCount());
            }
        };
        IOUtils.copy(in, counter, BUFFER_SIZE);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
    }
}
