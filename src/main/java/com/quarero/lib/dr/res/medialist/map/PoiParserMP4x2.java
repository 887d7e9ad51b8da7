/*
 * parseMP4File opens the file buffered and hands it to scan, which is also the sliding-window
 * search that PoiParserTSx1 runs over packet payloads. scan keeps the last marker-length bytes in
 * a window; on a match it reads one fixed-size record past the marker and decodes it. The result
 * goes through PoiParserMP4x1.finish, so an empty scan gives null.
 */
package com.quarero.lib.dr.res.medialist.map;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads GPS points from an MP4 file without a GPS index: the file is read once from start to end
 * and every "free" box that starts with "GPS " gives one record in PoiParserMOVx1's layout.
 */
public class PoiParserMP4x2 {

    /**
     * @return list of {@link Poi}, or null if no record was found
     */
    public static List<Poi> parseMP4File(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return scan(in, "freeGPS ");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds each marker in the stream; the record starts 4 bytes after it.
     */
    static List<Poi> scan(InputStream in, String marker) throws IOException {
        List<Poi> locList = new ArrayList<>();
        Date date = new Date();
        float[] lastAngle = {0};
        // Holds the most recent bytes, one per marker character; "freeGPS " needs 8.
        byte[] window = new byte[marker.length()];
        byte[] record = new byte[4 + PoiParserMOVx1.GpsRecord.RECORD_SIZE];
        long seen = 0;
        int b;
        while ((b = in.read()) >= 0) {
            // Shifts the window left by one byte and puts the new byte at the end.
            System.arraycopy(window, 1, window, 0, window.length - 1);
            window[window.length - 1] = (byte) b;
            // seen keeps the zero-filled window from matching before marker.length real bytes have
            // arrived.
            if (++seen < window.length || !PoiParserMP4x1.isTagged(window, 0, marker)) {
                continue;
            }
            int n = 0;
            int r;
            // read may return fewer bytes than asked for, so it loops until the record is full or
            // the stream ends.
            while (n < record.length && (r = in.read(record, n, record.length - n)) > 0) {
                n += r;
            }
            // A record cut off by the end of the stream ends the scan; points found before it are
            // kept.
            if (n < record.length) {
                break;
            }
            // Bytes consumed into a record never pass through the window, so a marker inside a
            // record is not matched.
            locList.add(PoiParserMOVx1.parseSample(new ByteArrayInputStream(record, 4, record.length - 4), date, lastAngle));
        }
        return PoiParserMP4x1.finish(locList);
    }
}
