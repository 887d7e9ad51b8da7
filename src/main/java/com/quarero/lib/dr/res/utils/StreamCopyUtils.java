/*
 * Copies one stream to another, optionally reporting progress. The listener variant wraps the
 * output in a counting stream that calls back after every write with the running total. Neither
 * method closes either stream.
 */
package com.quarero.lib.dr.res.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopyUtils {

    /**
     * Chunk size for the listener variant, so callbacks report totals such as 65536, then 131072,
     * when each read fills the buffer.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    public static void copy(InputStream in, OutputStream out, final Listener listener) throws IOException {
        // Checked before any byte is read, so a null listener copies nothing.
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null, if you don't want listener, use @copy(in,out) one");
        }
        IOUtils.copy(in, new CountingOutputStream(out) {
            @Override
            protected void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                listener.onBytesCopied(getByteCount());
            }
        }, BUFFER_SIZE);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
    }

    public interface Listener {
        public void onBytesCopied(long byteCount);
    }

}
