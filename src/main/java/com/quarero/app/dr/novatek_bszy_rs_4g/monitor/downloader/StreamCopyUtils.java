/*
 * Copies an input stream to an output stream in 64 KiB chunks, and can report the running total of
 * bytes written after each write. Neither method closes the streams; the caller must close them.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopyUtils {
    private static final int BUFFER_SIZE = 1024 * 64;

    public interface Listener {
        void onBytesCopied(long count);
    }

    public static void copy(InputStream in, OutputStream out, final Listener listener) throws IOException {
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null, if you don't want listener, use @copy(in,out) one");
        }
        // afterWrite runs after every write, and getByteCount is cumulative since wrapping, so two
        // full buffers report 65,536 and then 131,072.
        OutputStream countingStream = new CountingOutputStream(out) {
            @Override
            public void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                listener.onBytesCopied(getByteCount());
            }
        };
        IOUtils.copy(in, countingStream, BUFFER_SIZE);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
    }
}
