/*
 * Writes JSON text to an output stream through a buffer, flushing after each message so it leaves
 * at once; methods are synchronized, and after close any write throws IOException.
 */
package com.quarero.app.dr.ambarella_qx.device;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class JsonWriter implements Closeable {

    private BufferedWriter writer;

    public JsonWriter(OutputStream outputStream) {
        this.writer = new BufferedWriter(new OutputStreamWriter(outputStream));
    }

    private synchronized void ensureOpen() throws IOException {
        if (writer == null) {
            throw new IOException("Writer already closed");
        }
    }

    /**
     * Closes this writer and the underlying {@link java.io.OutputStream}.
     */
    @Override
    public synchronized void close() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    public synchronized void writeJson(String json) throws IOException {
        ensureOpen();

        writer.write(json);
        // Without the flush a short request could stay in the buffer while its sender waits for a
        // reply.
        writer.flush();
    }

}
