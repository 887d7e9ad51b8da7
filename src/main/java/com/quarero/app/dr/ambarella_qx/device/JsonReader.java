/*
 * Splits a character stream into top-level JSON objects by counting braces. readJson appends
 * characters until the '{' depth returns to zero, then returns everything read since the previous
 * return. Any text before the first '{' is included. After close() the reader is dropped, and
 * readJson throws.
 */
package com.quarero.app.dr.ambarella_qx.device;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class JsonReader implements Closeable {

    private Reader reader;
    private int depth = 0;
    private char lastChar = 0;

    public JsonReader(InputStream inputStream) {
        reader = new InputStreamReader(inputStream);
    }

    private synchronized void checkNotClosed() throws IOException {
        if (reader == null) {
            throw new IOException("Reader already closed");
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    /**
     * At end of stream it returns null if nothing was read, otherwise the partial text; depth
     * carries over between calls.
     */
    public synchronized String readJson() throws IOException {
        checkNotClosed();
        StringBuffer stringBuffer = new StringBuffer();
        while (reader != null) {
            int c = reader.read();
            if (c == -1) {
                if (stringBuffer.length() == 0) {
                    return null;
                }
                return stringBuffer.toString();
            }
            stringBuffer.append(lastChar = (char) c);
            switch (lastChar) {
                case '{':
                    depth++;
                    break;
                case '}':
                    // A complete top-level JSON object has been read
                    if (--depth == 0) {
                        return stringBuffer.toString();
                    }
                    break;
            }
        }
        return stringBuffer.toString();
    }
}
