/*
 * Reads in two steps: PoiParserMOVx1.findBox locates the index and the record offsets are
 * collected, then the parser seeks to each offset and decodes it with PoiParserMOVx1.parseSample.
 * One RandomAccessFile serves both steps and is closed by try-with-resources. isTagged and finish
 * are package helpers that PoiParserMP4x2 and PoiParserTSx1 also call.
 */
package com.quarero.lib.dr.res.medialist.map;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads GPS points from a Novatek MP4 file: the "gps " box inside moov lists (offset, size) pairs,
 * each pointing at a "free" box that holds "GPS " and one record in PoiParserMOVx1's layout.
 */
public class PoiParserMP4x1 {

    /**
     * @return list of {@link Poi}, or null if the file has no GPS index or no record
     */
    public static List<Poi> parseFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        // One-element arrays serve as out parameters: findBox writes the found box's offset,
        // header length and size into them.
        long offset[] = {0};
        long headerLen[] = {0};
        long size[] = {0};
        try (RandomAccessFile fin = new RandomAccessFile(file, "r")) {
            // moov is searched over the whole file, then gps is searched only inside moov's body;
            // the second search overwrites the arrays, so afterwards they describe the gps box.
            if (!PoiParserMOVx1.findBox("moov", fin, 0, file.length(), offset, headerLen, size)
                    || !PoiParserMOVx1.findBox("gps ", fin, offset[0] + headerLen[0], offset[0] + size[0], offset, headerLen, size)) {
                return null;
            }
            // The index follows the header, a version word and a date word.
            fin.seek(offset[0] + headerLen[0] + 8);
            // Each index entry is 8 bytes; with an 8-byte header and a 96-byte box, (96 - 8 - 8) /
            // 8 gives 10 entries.
            long count = (size[0] - headerLen[0] - 8) / 8;
            List<Long> positions = new ArrayList<>();
            for (long i = 0; i < count; i++) {
                // The offset is read as an unsigned 32-bit value so offsets above 2 GB don't turn
                // negative; the second word of each pair is read and dropped.
                positions.add(fin.readInt() & 0xFFFFFFFFL);
                fin.readInt();
            }
            List<Poi> locList = new ArrayList<>();
            // date and lastAngle are passed to every parseSample call, so state carries from one
            // sample to the next.
            Date date = new Date();
            float[] lastAngle = {0};
            // 16 bytes of box header and tags come before the record itself.
            byte[] record = new byte[16 + PoiParserMOVx1.GpsRecord.RECORD_SIZE];
            for (long pos : positions) {
                // Offsets of zero and those whose full read would run past the end of the file are
                // skipped, so readFully never hits the end of the file.
                if (pos <= 0 || pos + record.length > fin.length()) {
                    continue;
                }
                fin.seek(pos);
                fin.readFully(record);
                // Only the tags at bytes 4 and 8 are checked; an entry pointing elsewhere is
                // ignored rather than decoded.
                if (isTagged(record, 4, "free") && isTagged(record, 8, "GPS ")) {
                    locList.add(PoiParserMOVx1.parseSample(new ByteArrayInputStream(record, 16, record.length - 16), date, lastAngle));
                }
            }
            return finish(locList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares raw bytes against the tag's chars, so tags must be ASCII; the caller must ensure at
     * + tag.length stays inside data.
     */
    static boolean isTagged(byte[] data, int at, String tag) {
        for (int i = 0; i < tag.length(); i++) {
            if (data[at + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * As in PoiParserMOVx1: a first point without a fix takes the position of the first active
     * one; an empty list gives null.
     */
    static List<Poi> finish(List<Poi> locList) {
        if (locList.isEmpty()) {
            return null;
        }
        Poi first = locList.get(0);
        // Only the first point is patched; later points without a fix are left as they are.
        if (!first.active) {
            for (Poi poi : locList) {
                if (poi.active) {
                    first.locFrom(poi);
                    break;
                }
            }
        }
        return locList;
    }
}
