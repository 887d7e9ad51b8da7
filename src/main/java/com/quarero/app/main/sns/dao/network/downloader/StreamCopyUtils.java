package com.quarero.app.main.sns.dao.network.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopyUtils {

    /**
     * 64 KiB, i.e. 65,536 bytes per read.
     */
    private static final int BUFFER_SIZE = 1024 * 64;

    public interface Listener {
        /**
         * Report how many bytes had been copied from @in to @out
         *
         * @param copied how many bytes has been copied
         */
        void onBytesCopied(long copied);
    }

    /**
     * Copy bytes from an InputStream to an OutputStream.
     * This method buffers the input internally, so there is no need
     * to use a BufferedInputStream.
     *
     * Copies in buffers of BUFFER_SIZE bytes.
     * @param in InputStream
     * @param out OutputStream
     * @param listener a listener used to report how many bytes has been copied
     */
    public static void copy(InputStream in, final OutputStream out, final Listener listener)
            throws IOException {
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null, " +
                    "if you don't want listener, use @copy(in,out) one");
        }
        // afterWrite runs after each write, so the listener gets a running total. e.g. 200,000
        // bytes with full reads reports 65536, 131072, 196608 and 200000.
        OutputStream output = new CountingOutputStream(out) {
            @Override
            public void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                listener.onBytesCopied(getByteCount());
            }
        };
        // Streams are left open; closing them is up to the caller.
        IOUtils.copy(in, output, BUFFER_SIZE);
    }

    /**
     * Copy bytes from an InputStream to an OutputStream.
     * This method buffers the input internally, so there is no need
     * to use a BufferedInputStream.
     * <p>
     * Uses the default buffer size of IOUtils.
     *
     * @param in InputStream
     * @param out OutputStream
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
    }
}
