/*
 * Copies one stream to another with Apache Commons IO, optionally reporting the running byte total
 * after every write through Listener; Downloader uses that form to track progress.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopyUtils {

    private static final int BUFFER_SIZE = 1024 * 64;

    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
    }

    public static void copy(InputStream in, OutputStream out, final Listener listener) throws IOException {
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null, if you don't want listener, use @copy(in,out) one");
        }
        // afterWrite receives the cumulative byte count; with 64 KiB buffers full on each read, a
        // 200 KiB copy reports 64, 128, 192 and then 200 KiB.
        IOUtils.copy(in, new CountingOutputStream(out) {
            @Override
            public void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                listener.onBytesCopied(getByteCount());
            }
        }, BUFFER_SIZE);
    }

    public interface Listener {
        void onBytesCopied(long len);
    }
}
