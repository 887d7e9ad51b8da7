/*
 * Copies an input stream into an output while reporting progress. The output is wrapped in a
 * counting stream whose afterWrite hook passes the running byte total to the listener after each
 * write.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopyUtils {
    private final static int BUFFER_SIZE = 64 * 1024;

    public static void copy(InputStream in, OutputStream out, final Listener listener) throws IOException {
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null, if you don't want listener, use @copy(in,out) one");
        }
        // getByteCount counts only the bytes written through this wrapper, not any data already in
        // the target. IOUtils.copy writes in chunks of up to BUFFER_SIZE (64 KiB), so there is one
        // callback per chunk written.
        final OutputStream countingOut = new CountingOutputStream(out) {
            @Override
            protected void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                listener.onBytesCopied(getByteCount());
            }
        };
        IOUtils.copy(in, countingOut, BUFFER_SIZE);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
    }

    public static interface Listener {
        void onBytesCopied(long count);
    }
}
