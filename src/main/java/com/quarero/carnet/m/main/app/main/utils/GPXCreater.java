/*
 * Writes stored traces as a GPX 1.1 document and builds export file names. create writes the XML
 * header and opens one track with a single segment. For each Trace in the given order, it loads
 * the locations from TraceDBKit and appends them as trackpoints, so several traces merge into one
 * continuous segment. Trackpoint times go through time(), which reuses one shared Date and
 * formatter, so concurrent calls share that state.
 */
package com.quarero.carnet.m.main.app.main.utils;

import com.quarero.trace.core.Trace;
import com.quarero.trace.core.TraceDBKit;
import com.quarero.trace.core.TraceLoc;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * gpx 轨迹文件创建工具
 */
public class GPXCreater {
    private static final SimpleDateFormat UTC_FORMAT;
    private static final SimpleDateFormat FILE_NAME_FORMAT;

    static {
        UTC_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale
                .US);
        // Only the trackpoint format is pinned to UTC. FILE_NAME_FORMAT uses the device's default
        // time zone.
        UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

        FILE_NAME_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    }

    /**
     * A mutable Date reused by every call to time() instead of allocating a new one each time.
     */
    private static Date date = new Date();

    private static final String TRKPT_FORMAT = "<trkpt lat=\"%f\" lon=\"%f\">\n" +
            "<ele>%f</ele>\n" +
            "<time>%s</time>\n" +
            "</trkpt>";
    private static final String NAME_FORMAT = "<name>%s</name>";
    private static final String GPX_FORMAT = "<gpx version=\"1.1\" creator=\"%s\">";


    private static void writeTrackPoints(List<TraceLoc> locs, BufferedWriter writer) throws IOException {
        String trackPointStr;
        for (TraceLoc loc : locs) {
            // Locale.US keeps '.' as the decimal separator; %f prints six decimals, so lat 31.2
            // becomes 31.200000. The cast guarantees that %f receives a floating-point value.
            trackPointStr = String.format(Locale.US, TRKPT_FORMAT, loc.lat, loc.lng,
                    (double) loc.altitude, time(loc.time));
            writeLine(trackPointStr,writer);
        }
    }

    private static void writeLine(String text, BufferedWriter writer) throws IOException {
        writer.write(text);
        writer.newLine();
    }
    
    public static void create(List<Trace> traces, OutputStream outputStream, String traceName) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
        writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",writer);
        writeLine(String.format(GPX_FORMAT,"Orbitra Android 5.4.240904.1_v"),writer);
        writeLine("<trk>",writer);
        writeLine(String.format(NAME_FORMAT, traceName),writer);
        writeLine("<trkseg>",writer);
        // A trace with no stored locations adds nothing. With no traces at all, the output still
        // holds a complete, empty trkseg.
        for (Trace trace : traces) {
            writeTrackPoints(TraceDBKit.listLoc(trace.id),writer);
        }
        writeLine("</trkseg>",writer);
        writeLine("</trk>",writer);
        writeLine("</gpx>",writer);
        // Closing the writer flushes it and also closes the caller's outputStream.
        writer.close();
    }

    /**
     * For example, time(0) returns "1970-01-01T00:00:00Z".
     */
    public static String time(long time) {
        date.setTime(time);
        return UTC_FORMAT.format(date);
    }

    public static String createTraceFileName(Trace trace){
        // A null trace, or a start time of zero or below, falls back to the current epoch
        // milliseconds as the name, so the file name is always unique per millisecond rather than
        // readable.
        if(trace != null && trace.startTime > 0) {
            return FILE_NAME_FORMAT.format(new Date(trace.startTime)) + ".gpx";
        }else {
            return System.currentTimeMillis() +".gpx" ;
        }
    }

}
