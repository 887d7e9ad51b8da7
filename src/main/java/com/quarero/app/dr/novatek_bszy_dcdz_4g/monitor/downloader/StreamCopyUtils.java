/*
 * Copies an input stream to an output stream with Commons IO. The listener variant wraps the
 * output in a CountingOutputStream, reads in 64 KiB buffers and, after each write, reports the
 * running total of bytes written.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopyUtils {
    private static final int BUFFER_SIZE = 65536;

    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
    }

    public static void copy(InputStream in, OutputStream out, final Listener listener) throws IOException {
        if (listener == null) {
            // A null listener is rejected before any bytes are copied.
            throw new IllegalArgumentException("listener should not be null, if you don't want listener, use @copy(in,out) one");
        }
        OutputStream countingStream = new CountingOutputStream(out) {
            @Override
            public void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                // The count reported is the cumulative total, not n. For example, writes of 65536
                // and then 1000 bytes report 65536 and then 66536.
                listener.onBytesCopied(getByteCount());
            }
        };

        IOUtils.copy(in, countingStream, BUFFER_SIZE);
    }

    public interface Listener {
        void onBytesCopied(long bytesCopied);
    }
}
