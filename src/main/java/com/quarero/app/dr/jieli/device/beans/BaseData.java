/*
 * Base of requests and responses: a topic plus JSON content, with encode producing the frame that
 * MessageDecoder parses. order swaps byte order so that DataOutputStream's big-endian writes come
 * out little-endian.
 */
package com.quarero.app.dr.jieli.device.beans;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BaseData {
    public static byte[] IDENTIFIER = {0x43, 0x54, 0x50, 0x3a};
    public String topic;
    public Content content;

    public BaseData() {
    }

    public BaseData(String t) {
        topic = t;
    }

    /**
     * Writes big-endian and reads back little-endian, swapping the bytes: 14 (0x000E) becomes
     * 0x0E00, which writeShort then emits as 0E 00.
     */
    public short order(short num) {
        return ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(num).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
    }

    public int order(int num) {
        return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(num).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
    }

    public byte[] encode() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The identifier goes straight to baos; DataOutputStream does not buffer, so it still
            // precedes the length.
            baos.write(IDENTIFIER);
            byte[] bytes = topic.getBytes();
            dos.writeShort(order((short) bytes.length));
            dos.write(bytes);
            if (content != null) {
                bytes = content.toBytes();
                dos.writeInt(order(bytes.length));
                dos.write(bytes);
            } else {
                // With no content a zero length is written; zero needs no byte swap.
                dos.writeInt(0);
            }
            dos.close();
            return baos.toByteArray();
        } catch (IOException e) {
        }
        // This empty array is returned only if a write throws.
        return new byte[0];
    }

    @Override
    public String toString() {
        return "BaseData{" +
                "topic='" + topic + '\'' +
                ", content=" + content +
                '}';
    }
}
