/*
 * parseFile wraps the file in PayloadStream, which yields only payload bytes packet after packet,
 * and runs PoiParserMP4x2.scan over that stream with the bare "GPS " marker. Because payloads are
 * joined, a marker or record split across two packets is still read as contiguous bytes. Closing
 * the wrapper closes the file stream beneath it.
 */
package com.quarero.lib.dr.res.medialist.map;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads GPS points from an MPEG-TS file: the payloads of the 188-byte packets are joined and every
 * "GPS " tag in them gives one record in PoiParserMOVx1's layout.
 */
public class PoiParserTSx1 {
    private static final int PACKET_SIZE = 188;

    /**
     * @return list of {@link Poi}, or null if no record was found
     */
    public static List<Poi> parseFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new PayloadStream(new BufferedInputStream(new FileInputStream(path)))) {
            return PoiParserMP4x2.scan(in, "GPS ");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The payload bytes of each packet, without its 4-byte header and adaptation field. A packet
     * that does not start with the sync byte 0x47 is skipped.
     */
    private static class PayloadStream extends InputStream {
        private final InputStream in;
        private final byte[] packet = new byte[PACKET_SIZE];
        /**
         * pos and end bound the unread payload bytes in packet; both start at 0, so the first read
         * loads a packet.
         */
        private int pos;
        private int end;

        PayloadStream(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            // Loops because a skipped packet sets an empty range, and the next packet must then be
            // read.
            while (pos >= end) {
                if (!nextPacket()) {
                    return -1;
                }
            }
            return packet[pos++] & 0xFF;
        }

        private boolean nextPacket() throws IOException {
            int n = 0;
            int r;
            // Fills the whole packet, since one read may return fewer bytes.
            while (n < PACKET_SIZE && (r = in.read(packet, n, PACKET_SIZE - n)) > 0) {
                n += r;
            }
            // A short last packet ends the stream and its bytes are dropped.
            if (n < PACKET_SIZE) {
                return false;
            }
            pos = end = 0;
            // Without the sync byte or without the payload bit 0x10 the range stays empty, so read
            // moves on to the next packet.
            if (packet[0] != 0x47 || (packet[3] & 0x10) == 0) {
                return true;
            }
            // Adaptation field control bit 0x20: a length byte and the field come first.
            pos = (packet[3] & 0x20) != 0 ? 5 + (packet[4] & 0xFF) : 4;
            // If the length byte points past the packet, e.g. 200 gives pos 205, end = pos yields
            // an empty range instead of reading outside the buffer.
            end = pos <= PACKET_SIZE ? PACKET_SIZE : pos;
            return true;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
