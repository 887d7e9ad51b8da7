/*
 * Copies one stream into another with Commons IO. The listener form wraps the output in a counting
 * stream and reports the running byte total after each write.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopyUtils {

    public interface Listener {
        void onBytesCopied(long byteCount);
    }

    /**
     * 64 KiB, so 65536 bytes per chunk at most.
     */
    private static final int BUFFER_SIZE = 1024 * 64;

    public static void copy(InputStream in, OutputStream out, final Listener listener) throws IOException {
        if(listener == null) {
            throw new IllegalArgumentException("listener should not be null, if you don't want listener, use @copy(in,out) one");
        }
        // getByteCount is cumulative: writes of 65536 then 1000 bytes report 65536 then 66536.
        CountingOutputStream counter = new CountingOutputStream(out) {
            @Override
            public void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                listener.onBytesCopied(this.getByteCount());
            }
        };
        IOUtils.copy(in, counter, BUFFER_SIZE);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
    }
}
