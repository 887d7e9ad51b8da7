/*
 * Extracts GPS fixes embedded in an MP4/QuickTime file. parseFile walks the boxes moov, trak, mdia
 * and hdlr, and for each track whose handler type is "soun" it continues through minf, stbl, stsd
 * and stco to read the audio format and the chunk offsets. Each chunk offset plus the size of one
 * second of audio, rounded up to a multiple of 32 KB, is read as a record position, and records
 * tagged "GPS" are decoded by parseSample into Poi objects. findBox and readBoxTag pass results
 * back through one-element long arrays, and parseSample carries one Date and the last heading from
 * call to call.
 */
package com.quarero.lib.dr.res.medialist.map;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PoiParserMOVx1 {
    private static final String TAG = "PoiParserMOVx1" + ".java";
    /**
     * Uses the default time zone, so the UTC instant built in parseSample is printed as local
     * time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * parse mp4 move file
     * @param path file path
     * @return list of {@link Poi}, or null if nothing was found
     */
    public static List<Poi> parseFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        final File file = new File(path);
        long fileLen = file.length();
        // file.length() is 0 for a missing file, so absent and empty files both return null here.
        if (!file.exists() || fileLen <= 0) {
            return null;
        }
        RandomAccessFile fileAccess = null;
        try {
            fileAccess = new RandomAccessFile(file, "r");
            List<Poi> locList = new ArrayList<>();
            final long stepSize = 32 * 1024;
            long indexstep = 0;
            // Out parameters for findBox, holding the found box's start offset, header length (8
            // or 16) and total size; every successful findBox call overwrites them.
            long offset[] = {0};
            long headerLen[] = {0};
            long size[] = {0};
            // Collects chunk offsets from every sound track's stco box, while entryCount keeps
            // only the count from the last one read.
            List<Integer> stcoList = new ArrayList<Integer>();
            int entryCount = 0;
            // Stays 0 when no sound description is read, which makes indexstep 0 so the records
            // are read at the chunk offsets themselves.
            long audioUnitSize = 0;
            if (findBox("moov", fileAccess, 0, fileLen, offset, headerLen, size)) {
                // Children of moov lie between the end of its header and the end of the box.
                long startOfTrack = offset[0] + headerLen[0];
                long endOfTrack = offset[0] + size[0];
                boolean bGetSamples;
                do {
                    bGetSamples = findBox("trak", fileAccess, startOfTrack, endOfTrack, offset, headerLen, size);
                    //update start
                    startOfTrack = offset[0] + size[0];
                    if (bGetSamples) {
                        if (!findBox("mdia", fileAccess, offset[0] + headerLen[0], offset[0] + size[0],
                                offset, headerLen, size)) {
                            // In a do-while, continue jumps to the loop condition, so the search
                            // moves on to the next trak.
                            continue;
                        }
                        long startOfMedia = offset[0] + headerLen[0];
                        long endOfMedia = offset[0] + size[0];

                        if (!findBox("hdlr", fileAccess, startOfMedia, endOfMedia, offset, headerLen, size)) {
                            continue;
                        }
                        // The handler header is read from the box start, so its size and type are
                        // parsed as part of the full box header.
                        fileAccess.seek(offset[0]);
                        HandlerBox hdlrHeader = readHDLRHEADER(fileAccess);
                        // Only sound tracks are used; video and other tracks are skipped.
                        if (new String(hdlrHeader.handlerType, Charset.forName("US-ASCII")).equalsIgnoreCase("soun")) {
                            if (!findBox("minf", fileAccess, startOfMedia, endOfMedia, offset, headerLen, size)) {
                                continue;
                            }
                            boolean bGetSampleTable = findBox("stbl", fileAccess, offset[0] + headerLen[0],
                                    offset[0] + size[0], offset, headerLen, size);
                            long startOfSampleTable = offset[0] + headerLen[0];
                            long endOfSampleTable = offset[0] + size[0];
                            if (bGetSampleTable) {
                                boolean bGetSampleDesc = findBox("stsd", fileAccess, startOfSampleTable, endOfSampleTable,
                                        offset, headerLen, size);
                                fileAccess.seek(offset[0]);
                                // Loads the whole stsd box into memory so its fields can be read
                                // from a byte stream.
                                DataInputStream dis = readBytesAsDataInputStream(fileAccess, size[0]);
                                // SampleDescBox.HEADER_SIZE is fixed when that class is first
                                // initialized, which in parseFile happens here, before StcoBox's
                                // static block changes FullBoxHeader.HEADER_SIZE to 4; it is
                                // therefore 12 + 4 = 16, which skips stsd's full header and entry
                                // count to reach the first sample description.
                                dis.skipBytes(SampleDescBox.HEADER_SIZE);
                                //sample desc box
                                AudioSampleDesc audioSampleDesc = readAUDIOSAMPLEDESC(dis);
                                short channel = audioSampleDesc.channelCount;
                                short sampleSize = audioSampleDesc.sampleSize;
                                int sampleRate = audioSampleDesc.sampleRate & 0xFFFF;
                                // One second of raw audio, e.g. 8000 Hz, 1 channel, 16 bits: 8000
                                // * 16 / 8 = 16000 bytes. sampleRate is read as unsigned, so rates
                                // above 32767 stay positive.
                                audioUnitSize = sampleRate * (channel * sampleSize) / 8;
                                if (bGetSampleDesc) {
                                    findBox("stco", fileAccess, startOfSampleTable, endOfSampleTable,
                                            offset, headerLen, size);
                                    // stco holds a 12-byte full header, an entry count, then one
                                    // big-endian 32-bit chunk offset per entry.
                                    fileAccess.seek(offset[0]);
                                    DataInputStream dis_stco = readBytesAsDataInputStream(fileAccess, size[0]);
                                    StcoBox stcoHeader = readSTCOHEADER(dis_stco);
                                    entryCount = stcoHeader.entryCount;
                                    // An entry count larger than the box makes readInt throw
                                    // EOFException, which is caught below and makes the parse
                                    // return null.
                                    for (int i = 0; i < entryCount; i++) {
                                        int chunkOffset = dis_stco.readInt();
                                        Log.d(TAG, "Read STCO:" + chunkOffset);
                                        stcoList.add(chunkOffset);
                                    }
                                }
                            }
                        }
                    }
                } while (startOfTrack < endOfTrack && bGetSamples);

            }
            // round the audio unit size up to a multiple of stepSize
            indexstep = audioUnitSize / stepSize;
            // Example: 8000 Hz mono 16-bit gives 16000 bytes, 16000 / 32768 = 0 with a remainder,
            // so indexstep = 32768; 44100 Hz stereo 16-bit gives 176400, so indexstep = 6 * 32768
            // = 196608.
            if ((audioUnitSize % stepSize) == 0) {
                indexstep = indexstep * stepSize;
            } else {
                indexstep = (indexstep + 1) * stepSize;
            }

            // One Date is reused by every parseSample call, and each call overwrites its time.
            Date date = new Date();
            // Carries the heading of the last moving fix between samples, starting at 0.
            float[] lastAngle = new float[1];
            lastAngle[0] = 0;

            for (int index = 0; index < (entryCount) && index < stcoList.size(); index++) {
                // Offsets were read as signed ints, so they are taken as unsigned 32-bit values
                // here.
                fileAccess.seek((stcoList.get(index) & 0xFFFFFFFFL) + indexstep);
                // Reads a 16-byte preamble (8 skipped, 3 tag bytes, 5 skipped) plus the 44-byte
                // record (60 bytes in all); a position closer than 60 bytes to the end of the file
                // throws EOFException and abandons the whole parse.
                ByteArrayInputStream bis = readBytesAsByteArrayInputStream(
                        fileAccess, 0 + GpsRecord.RECORD_SIZE + 16);
                bis.skip(8);
                int G = bis.read();
                int P = bis.read();
                int S = bis.read();
                bis.skip(5);
                // Chunks whose bytes 8 to 10 are not ASCII "GPS" are skipped.
                if (G == 'G' && P == 'P' && S == 'S') {
                    locList.add(parseSample(bis, date, lastAngle));
                }

            }
            // The finally block closes the file again, which has no effect on an already closed
            // RandomAccessFile.
            fileAccess.close();

            if (locList.size() > 0) {
                Poi gpsRecord = locList.get(0);
                // If the first fix is not valid, it takes the position, speed and heading of the
                // first valid fix but keeps its own date and event flag; with no valid fix the
                // list is returned unchanged.
                if (!gpsRecord.active) {
                    for (int i = 0; i < locList.size(); i++) {
                        Poi poi = locList.get(i);
                        if (poi.active) {
                            gpsRecord.locFrom(poi);
                            break;
                        }
                    }
                }
                return locList;
            } else {
                return null;
            }

        } catch (IOException e1) {
            // Any IOException falls through to the final return null, after finally closes the
            // file.
            e1.printStackTrace();
        } finally {
            if (fileAccess != null) {
                try {
                    fileAccess.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * read header of mp4 file.
     */
    public static BoxHeader readMP4MDHEADER(RandomAccessFile fin) throws IOException {
        // Reads a 4-byte big-endian size and a 4-byte type from the current file position.
        BoxHeader header = new BoxHeader();
        header.size = fin.readInt();
        header.type = new byte[4];
        fin.readFully(header.type);
        return header;
    }

    /**
     * Reads the 12-byte full box header: size, type as an int, version, and three flag bytes.
     */
    public static FullBoxHeader readMDHEADER(DataInput fin) throws IOException {
        FullBoxHeader header = new FullBoxHeader();
        header.size = fin.readInt();
        header.type = fin.readInt();
        header.version = (byte) fin.readByte();
        header.flags = new byte[3];
        fin.readFully(header.flags);
        return header;
    }

    /**
     * Reads 32 bytes from the current position: a 12-byte full header, predefined, a 4-byte
     * handler type, and 12 reserved bytes.
     */
    public static HandlerBox readHDLRHEADER(RandomAccessFile fin) throws IOException {
        HandlerBox header = new HandlerBox();
        header.header = readMDHEADER(fin);
        header.predefined = fin.readInt();
        header.handlerType = new byte[4];
        fin.readFully(header.handlerType);
        header.reserved = new byte[12];
        fin.readFully(header.reserved);
        return header;
    }

    public static DataInputStream readBytesAsDataInputStream(RandomAccessFile fin, long count) throws IOException {
        return new DataInputStream(readBytesAsByteArrayInputStream(fin, count));
    }

    public static ByteArrayInputStream readBytesAsByteArrayInputStream(RandomAccessFile fin, long count) throws IOException {
        // Rejects negative sizes, sizes past the end of the file and sizes too large for an array
        // with EOFException, before any allocation.
        long remaining = fin.length() - fin.getFilePointer();
        if (count < 0 || count > remaining || count > Integer.MAX_VALUE) {
            throw new EOFException("Invalid read size: " + count);
        }
        byte[] array = new byte[(int) count];
        fin.readFully(array);
        return new ByteArrayInputStream(array);
    }

    /**
     * Reads 36 big-endian bytes; the 32-bit 16.16 fixed-point sample rate is split into an integer
     * short and a fraction short.
     */
    public static AudioSampleDesc readAUDIOSAMPLEDESC(DataInputStream dis) throws IOException {
        AudioSampleDesc audioSampleDesc = new AudioSampleDesc();
        audioSampleDesc.size = dis.readInt();
        audioSampleDesc.format = dis.readInt();
        audioSampleDesc.reserved = new byte[6];
        dis.readFully(audioSampleDesc.reserved);
        audioSampleDesc.dataReferenceIndex = dis.readShort();
        audioSampleDesc.version = dis.readShort();
        audioSampleDesc.revision = dis.readShort();
        audioSampleDesc.vendor = dis.readInt();
        audioSampleDesc.channelCount = dis.readShort();
        audioSampleDesc.sampleSize = dis.readShort();
        audioSampleDesc.compressionId = dis.readShort();
        audioSampleDesc.packetSize = dis.readShort();
        audioSampleDesc.sampleRate = dis.readShort();
        audioSampleDesc.sampleRateFraction = dis.readShort();
        return audioSampleDesc;
    }

    public static StcoBox readSTCOHEADER(DataInputStream dis) throws IOException {
        StcoBox stcoHeader = new StcoBox();
        stcoHeader.header = readMDHEADER(dis);
        stcoHeader.entryCount = dis.readInt();
        return stcoHeader;
    }

    /**
     * A 32-bit size of 1 means a 64-bit size follows, making the header 16 bytes instead of 8; a
     * size of 0 is returned as 0.
     */
    public static String readBoxTag(RandomAccessFile fin, long headerLen[], long size[]) throws
            IOException {
        BoxHeader header = readMP4MDHEADER(fin);
        headerLen[0] = BoxHeader.HEADER_SIZE;
        size[0] = 0;
        if (header.size == 1) {
            headerLen[0] = LargeBoxHeader.HEADER_SIZE;
            size[0] = fin.readLong();
        } else {
            size[0] = header.size;
        }
        String tag;
        try {
            // US-ASCII is a standard charset on every Java platform, so the fallback runs only if
            // forName throws.
            tag = new String(header.type, Charset.forName("US-ASCII"));
        } catch (Exception e) {
            tag = new String(header.type);
        }
        return tag;
    }

    /**
     * Walks sibling boxes from pos, jumping by each box's size, until a case-insensitive tag
     * match, and fills the out arrays only on a match. The box at pos is read before maxPos is
     * checked. The walk stops with false at a size of 0 or below, when the next position reaches
     * maxPos, or on an IOException such as reading past the end of the file.
     */
    public static boolean findBox(String tag, RandomAccessFile fin, long pos, long maxPos,
                                  long offset[], long headerLen[], long size[]) {
        long boxsize[] = new long[1];
        long boxheaderLen[] = new long[1];
        try {
            while (true) {
                fin.seek(pos);
                String boxTag = readBoxTag(fin, boxheaderLen, boxsize);
                Log.d(TAG, "findBox:TAG:" + boxTag);
                if (tag.equalsIgnoreCase(boxTag)) {
                    offset[0] = pos;
                    headerLen[0] = boxheaderLen[0];
                    size[0] = boxsize[0];
                    Log.d(TAG, "Find TAG:" + boxTag + ", Size:" + boxsize[0]);
                    return true;
                }
                // Example: an 8-byte box at 32 moves pos to 40, where the next sibling header
                // starts.
                pos += boxsize[0];
                if (boxsize[0] > 0 && pos < maxPos) {
                    // contine find
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * gps record length;
     */
    static class GpsRecord {
        /**
         * 11 fields of 4 bytes = 44, matching what parseSample consumes: six ints, four flag bytes
         * and four floats.
         */
        static int RECORD_SIZE = 11 * 4;
        int hours;
        int minutes;
        int seconds;

        int year;
        int month;
        int day;

        char status;//: 'V','A'
        char latitudeHemisphere;//: 'N','S'
        char longitudeHemisphere;//: 'E','W'
        char eventFlag;//: 0,1

        float latitudeRaw;
        float longitudeRaw;
        float speedRaw;
        float angleRaw;
    }


    /**
     * stco box header
     */
    static class StcoBox {
        static int HEADER_SIZE;
        FullBoxHeader header;
        int entryCount;

        static {
            FullBoxHeader.HEADER_SIZE = 4;
            HEADER_SIZE = 4;
        }
    }

    static class AudioSampleDesc {
        /**
         * Totals 36 bytes, the amount readAUDIOSAMPLEDESC consumes.
         */
        static int HEADER_SIZE = 4 + 4 + 6 + 2 + 2 + 2 + 4 + 2 + 2 + 2 + 2 + 2 + 2;
        int size;
        int format;
        byte reserved[];
        short dataReferenceIndex;
        short version;
        short revision;
        int vendor;
        short channelCount;
        short sampleSize;
        short compressionId;
        short packetSize;
        short sampleRate;
        short sampleRateFraction;
    }

    static class SampleDescBox {
        static int HEADER_SIZE = FullBoxHeader.HEADER_SIZE + 4;
        FullBoxHeader header;
        int entryCount;
    }

    static class HandlerBox {
        static int HEADER_SIZE = FullBoxHeader.HEADER_SIZE + 4 + 4 + 12;
        FullBoxHeader header;
        int predefined;
        byte handlerType[];
        byte reserved[];
    }

    static class BoxHeader {
        static int HEADER_SIZE = 8;
        int size;
        byte type[];
    }

    static class LargeBoxHeader {
        static int HEADER_SIZE = 16;
        int size;
        int type;
        long largeSize;
    }

    static class FullBoxHeader {
        /**
         * 12 bytes until StcoBox's static block sets it to 4.
         */
        static int HEADER_SIZE = 4 + 4 + 1 + 3;
        int size;
        int type;
        byte version;
        byte flags[]; // 3 bytes
    }

    /**
     * Parse GPS sample.
     * Return {@link Poi}, find all invalid-points by {@link Poi#active}.
     */
    static Poi parseSample(ByteArrayInputStream is, Date date, float[] lastAngle) throws IOException {
        Poi loc = new Poi();

        byte tmp[] = new byte[4];
        // 1.parse date.
        int hours = readLittleEndianInt(is, tmp);
        int minutes = readLittleEndianInt(is, tmp);
        int seconds = readLittleEndianInt(is, tmp);
        int year = readLittleEndianInt(is, tmp);
        int month = readLittleEndianInt(is, tmp);
        int day = readLittleEndianInt(is, tmp);

        // 2.parse other flags.
        byte status = (byte) is.read();
        byte latitudeHemisphere = (byte) is.read();
        byte longitudeHemisphere = (byte) is.read();
        byte event = (byte) is.read();

        // 3.parse gps.
        byte[] arrayLatitudeRaw = readFourBytes(is, tmp);
        float latitudeRaw = ByteBuffer.wrap(arrayLatitudeRaw)
                .order(ByteOrder.LITTLE_ENDIAN).getFloat();
        byte[] arrayLongitudeRaw = readFourBytes(is, tmp);
        float longitudeRaw = ByteBuffer.wrap(arrayLongitudeRaw)
                .order(ByteOrder.LITTLE_ENDIAN).getFloat();
        byte[] arraySpeedRaw = readFourBytes(is, tmp);
        float speedRaw = ByteBuffer.wrap(arraySpeedRaw)
                .order(ByteOrder.LITTLE_ENDIAN).getFloat();
        byte[] arrayAngleRaw = readFourBytes(is, tmp);
        float angleRaw = ByteBuffer.wrap(arrayAngleRaw)
                .order(ByteOrder.LITTLE_ENDIAN).getFloat();

        // 4.update loc info.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Calendar starts at the current time, so every field down to milliseconds is set; the
        // year is offset from 2000, and the 1-based month is converted to Calendar's 0-based
        // month.
        Calendar c = Calendar.getInstance(tz);

        c.set(Calendar.YEAR, 2000 + year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, seconds);
        c.set(Calendar.MILLISECOND, 0);
        date.setTime(c.getTimeInMillis());
        loc.date = DATE_FORMAT.format(date);

        int sign;
        // Any byte other than 'N' (or 'E' below), including 0, gives a negative sign.
        sign = latitudeHemisphere == 'N' ? 1 : -1;
        loc.latitude = sign * dmToDegrees(latitudeRaw);
        sign = longitudeHemisphere == 'E' ? 1 : -1;
        loc.longitude = sign * dmToDegrees(longitudeRaw);
        loc.active = status == 'A' ? true : false;
        loc.event = event == 1 ? true : false;
        // knots to km/h
        loc.speed = 1.852f * speedRaw;
        // A stationary fix reuses the last moving heading, and fixes before the first moving one
        // get 0.
        if (loc.speed == 0) {
            loc.angle = lastAngle[0];
        } else {
            loc.angle = angleRaw;
            lastAngle[0] = angleRaw;
        }
        return loc;
    }

    /**
     * Loops until 4 bytes have arrived, and every caller passes start 0 and count 4; throws
     * EOFException if the stream ends first.
     */
    private static byte[] readFullyAt(InputStream is, byte tmp[], int start, int count) throws IOException {
        int nread = 0;
        while (nread < 4) {
            int n = is.read(tmp, start + nread, count - nread);
            if (n < 0) {
                throw new EOFException("EOF while readFully");
            }
            nread += n;
        }
        return tmp;
    }

    /**
     * The top byte is not masked, so its sign carries into the result: bytes 17 00 00 00 give 23,
     * and FF FF FF FF give -1.
     */
    private static int readLittleEndianInt(ByteArrayInputStream is, byte[] tmp) throws IOException {
        byte[] b = readFullyAt(is, tmp, 0, 4);
        return ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16)
                | ((b[3]) << 24));
    }

    /**
     * Returns the shared tmp array, so each result must be used before the next read overwrites
     * it.
     */
    private static byte[] readFourBytes(InputStream is, byte[] tmp) throws IOException {
        return readFullyAt(is, tmp, 0, 4);
    }

    /**
     * Returns true only when buf was filled completely before the stream ended.
     */
    private static boolean readFullyBuffered(byte[] buf, BufferedInputStream bis)
            throws IOException {
        int byteOffset = 0;
        int byteRead;
        final int len = buf.length;
        while (byteOffset < len &&
                (byteRead = bis.read(buf, byteOffset, len - byteOffset)) >= 0) {
            byteOffset += byteRead;
        }
        if (byteOffset >= len) {// Read enough data successfully
            return true;
        }
        return false;
    }

    /**
     * degrees and minutes to degrees.
     *
     * @param dm degrees and minutes
     * @return degrees
     */
    private static float dmToDegrees(float dm) {
        // The cast binds before the division. Example: 4807.038 gives deg = 48 and min = 7.038, so
        // the result is 48 + 0.1173 = 48.1173.
        int deg = (int) dm / 100;
        float min = dm - deg * 100;
        return deg + min / 60f;
    }
}
