/*
 * Copies an input stream into an output stream and can report the running total of bytes written,
 * after each write, through a callback.
 */
package com.quarero.app.main.sns.dao.media.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopier {
    public static interface ProgressListener {
        void onBytesCopied(long bytes);
    }

    public static void copy(InputStream in, OutputStream out, final ProgressListener listener) throws IOException {
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null, if you don't want listener, use @copy(in,out) one");
        }

        IOUtils.copy(in, new CountingOutputStream(out) {
            @Override
            protected void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                // getByteCount is the total since the wrapper was created, so the listener gets
                // the bytes written so far rather than this chunk's size; the copy uses a
                // 65536-byte buffer.
                listener.onBytesCopied(this.getByteCount());
            }
        }, 65536);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in,out);
    }
}
