/*
 * Writes saved traces as a GPX 1.1 document and builds file names for the exports. writeGpx puts
 * every trace into one track segment, in list order, loading each trace's points from TraceDBKit
 * by id. Point times are formatted as ISO UTC through a static formatter and a reused Date. Both
 * are shared by every call.
 */
package com.quarero.carnet.m.main.app.main.rename;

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

public class GpxExporter {

    /**
     * Set to UTC in the static block, which is why the literal 'Z' suffix is correct.
     */
    private final static SimpleDateFormat isoFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    private final static SimpleDateFormat fileNameFormat =
            new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    /**
     * Mutated by every formatIsoTime call instead of allocating a new Date per point.
     */
    private static Date date;

    static {
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        date = new Date();
    }

    /**
     * Converts Java date/time to an ISO UTC String
     * (yyyy-MM-dd'T'HH:mm:ss'Z')
     *
     * @param timeInMillis time in millis
     * @return iso string
     */
    public static String formatIsoTime(long timeInMillis) {
        date.setTime(timeInMillis);
        return isoFormat.format(date);
    }

    /**
     * All traces share a single trk and trkseg, so several trips become one continuous line.
     * Closing the BufferedWriter also closes the caller's OutputStream.
     */
    public static void writeGpx(List<Trace> traceList, OutputStream outputStream, String gpxFileName) throws IOException {
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(outputStream));
        writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", out);
        writeLine(String.format("<gpx version=\"1.1\" creator=\"%s\">",
                "RoadMate Android 4.2.210425.1"), out);
        writeLine("<trk>", out);
        writeLine(String.format("<name>%s</name>", escapeXml(gpxFileName)), out);
        writeLine("<trkseg>", out);
        for (Trace trace : traceList) {
            List<TraceLoc> locList = TraceDBKit.listLoc(trace.id);
            writeTrackPoints(locList, out);
        }
        writeLine("</trkseg>", out);
        writeLine("</trk>", out);
        writeLine("</gpx>", out);
        out.close();
    }

    /**
     * Uses the default time zone, unlike the ISO times, giving a name such as
     * yyyy-MM-dd_HH-mm-ss.gpx. A null trace or a non-positive start time falls back to the current
     * epoch millis.
     */
    public static String gpxFileName(Trace trace) {
        if (trace != null && trace.startTime > 0) {
            return fileNameFormat.format(new Date(trace.startTime)) + ".gpx";
        } else {
            return System.currentTimeMillis() + ".gpx";
        }
    }

    private static void writeTrackPoints(List<TraceLoc> locList, BufferedWriter out) throws IOException {
        for (TraceLoc loc : locList) {
            // Locale.US keeps '.' as the decimal separator, and %f prints six decimals for
            // latitude, longitude and elevation.
            writeLine(String.format(Locale.US, "<trkpt lat=\"%f\" lon=\"%f\">\n<ele>%f</ele>\n<time>%s</time>\n</trkpt>",
                    loc.lat, loc.lng, loc.altitude, formatIsoTime(loc.time)), out);
        }
    }

    private static void writeLine(String line, BufferedWriter out) throws IOException {
        out.write(line);
        out.newLine();
    }

    // Escapes XML markup characters so text can be placed inside an element
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // '&' is replaced first so the entities added afterwards are not escaped again: "a<b&c"
        // becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
